/*
 * Defines two Glide option methods that Glide's annotation processor turns into chainable request
 * options: one for ordinary images and one for round avatars.
 */
package com.zalrevo.business.app;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.bumptech.glide.annotation.GlideOption;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalrevo.business.R;

/**
 * 自定义 Glide 扩展
 */
public class MyAppExtension {
    private MyAppExtension() {}

    @SuppressLint("CheckResult")
    @GlideOption
    public static void simpleOptions(RequestOptions options) {
        // Centre-crops the image, shows the loading image while fetching and the error image on
        // failure, and caches both the original and the transformed data on disk.
        options.centerCrop()
                .error(R.drawable.load_error_image)
                .placeholder(R.drawable.loading_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @SuppressLint("CheckResult")
    @GlideOption
    public static void simpleAvatarOptions(RequestOptions options) {
        // The crops run in order, so the image is first filled to the target size and then cut to
        // a circle; unlike simpleOptions, no error image is set.
        options.transform(new MultiTransformation<Bitmap>(new CenterCrop(), new CircleCrop())) // 中心裁剪后圆形裁剪
                .placeholder(R.drawable.ic_default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
