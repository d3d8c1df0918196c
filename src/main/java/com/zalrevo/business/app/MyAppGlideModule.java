package com.zalrevo.business.app;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 自定义 Glide Module
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule {
}
