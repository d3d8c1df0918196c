package com.zalrevo.business.app;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions with the options of MyAppExtension.
 */
public final class GlideOptions extends RequestOptions {

    /**
     * Options set to clone themselves are copied first, as every RequestOptions method does.
     */
    @CheckResult
    @NonNull
    public GlideOptions simpleOptions() {
        if (isAutoCloneEnabled()) {
            return ((GlideOptions) clone()).simpleOptions();
        }
        MyAppExtension.simpleOptions(this);
        return this;
    }

    @CheckResult
    @NonNull
    public GlideOptions simpleAvatarOptions() {
        if (isAutoCloneEnabled()) {
            return ((GlideOptions) clone()).simpleAvatarOptions();
        }
        MyAppExtension.simpleAvatarOptions(this);
        return this;
    }
}
