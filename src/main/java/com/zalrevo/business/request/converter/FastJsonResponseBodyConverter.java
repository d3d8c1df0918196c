/*
 * Retrofit converter that reads the response text and unwraps the server's Result envelope. A
 * successful envelope yields either the Result itself or its data field parsed into the target
 * type, and a failed one throws CodeErrorException. Text that is not an envelope, or whose parse
 * raises JSONException, is parsed whole into the target type instead. The body is closed in every
 * case.
 */
package com.zalrevo.business.request.converter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.zalrevo.business.request.Result;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final Feature[] EMPTY_SERIALIZER_FEATURES = new Feature[0];

    private Type mType;
    private ParserConfig config;
    private int featureValues;
    private Feature[] features;

    FastJsonResponseBodyConverter(Type type, ParserConfig config, int featureValues,
                                  Feature... features) {
        this.mType = type;
        this.config = config;
        this.featureValues = featureValues;
        this.features = features;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {

        // value.string() consumes the body, so the json text is kept here and reused for every
        // later parse.
        String json = value.string();
        try {
            // 首先判断返回的是不是用统一的Result String
            Result result = JSON.parseObject(json, Result.class);

            // A plain object without resultCode is no Result: it falls through to the parse below.
            if (result != null && JSONObject.parseObject(json).containsKey("resultCode")) {
                // 验证Code/ Message/ SystemTime
                if (result.isSuccess()) {
                    // 直接返回
                    if (mType == Result.class) {
                        return (T) result;
                    }

                    // 根据服务端接口, 解析Data字段
                    String data = JSONObject.parseObject(json).getString("data");

                    // 判断null
                    if (TextUtils.isEmpty(data)) {
                        // An empty or missing data field on a success result is reported as an
                        // error rather than returned as null.
                        throw new CodeErrorException(Result.FUTILITY_DATA_ERROR);
                    }

                    // 转到Type类型
                    T t = null;
                    try {
                        t = JSON.parseObject(data, mType, config, featureValues,
                                features == null ? EMPTY_SERIALIZER_FEATURES : features);
                    } catch (JSONException e) {
                        // The rethrown JSONException is caught by the outer handler, which retries
                        // by parsing the whole json, envelope included, as the target type.
                        throw e; // 抛出 JSONException
                    }

                    return t;
                }

                throw new CodeErrorException(result);
            }

            // Throwing here routes a body without resultCode into the fallback parse below.
            throw new JSONException("");
        } catch (JSONException e) {
            return JSON.parseObject(json, mType, config, featureValues,
                    features == null ? EMPTY_SERIALIZER_FEATURES : features);

        } finally {
            value.close();
        }
    }
}
