/*
 * Retrofit converter that serializes an outgoing object to JSON bytes with fastjson and wraps them
 * as a UTF-8 JSON request body. It applies a serialize config and serializer features only when
 * they are given.
 */
package com.zalrevo.business.request.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class FastJsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;

    FastJsonRequestBodyConverter(SerializeConfig serializeConfig,
                                 SerializerFeature... serializerFeatures) {
        this.serializeConfig = serializeConfig;
        this.serializerFeatures = serializerFeatures;
    }

    @Override
    public RequestBody convert(T object) throws IOException {
        byte[] bytes;

        // Chooses among four toJSONBytes overloads so that a null config or a null feature array
        // is never handed to fastjson.
        if (serializeConfig != null) {
            // Calling the constructor with no features yields an empty array, not null, so that
            // case still takes this branch.
            if (serializerFeatures != null) {
                bytes = JSON.toJSONBytes(object, serializeConfig, serializerFeatures);
            } else {
                bytes = JSON.toJSONBytes(object, serializeConfig);
            }
        } else {
            if (serializerFeatures != null) {
                bytes = JSON.toJSONBytes(object, serializerFeatures);
            } else {
                bytes = JSON.toJSONBytes(object);
            }
        }
        return RequestBody.create(MEDIA_TYPE, bytes);
    }
}
