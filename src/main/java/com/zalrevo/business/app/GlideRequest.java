/*
 * Adds simpleOptions and simpleAvatarOptions to a Glide request. Each converts the request's
 * options to GlideOptions through glideOptions and applies the MyAppExtension setting there. It
 * stores the result back in requestOptions and returns this for chaining.
 */
package com.zalrevo.business.app;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestBuilder with the options of MyAppExtension; GlideRequests makes every request as one.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> simpleOptions() {
        // Assigned back because GlideOptions.simpleOptions may return a clone rather than the same
        // object.
        requestOptions = glideOptions().simpleOptions();
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> simpleAvatarOptions() {
        // Same pattern as simpleOptions: the possibly cloned options replace the request's own.
        requestOptions = glideOptions().simpleAvatarOptions();
        return this;
    }

    /**
     * This request's own copy of its options, as GlideOptions.
     */
    private GlideOptions glideOptions() {
        RequestOptions options = getMutableOptions();
        if (options instanceof GlideOptions) {
            return (GlideOptions) options;
        }
        // Options of another RequestOptions type are copied by apply into a fresh GlideOptions, so
        // the extension methods can run on them.
        return (GlideOptions) new GlideOptions().apply(options);
    }
}
