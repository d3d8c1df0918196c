/*
 * Wraps one MyAppGlideModule for Glide. The constructor makes the instance, and applyOptions,
 * registerComponents and isManifestParsingEnabled each pass their arguments straight to it. The
 * factory returned by getRequestManagerFactory builds GlideRequests, so request managers carry the
 * app's extra options.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalrevo.business.app.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Found by Glide.get through its name: hands the app's module to Glide and makes Glide.with
 * return GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created once per wrapper and used by every forwarded call.
     */
    private final MyAppGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new MyAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // A new factory on each call; it holds no state, so the instances behave alike.
        return new GeneratedRequestManagerFactory();
    }
}
