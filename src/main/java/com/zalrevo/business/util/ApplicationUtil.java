package com.zalrevo.business.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationUtil {

    private ApplicationUtil() {}

    /**
     * The versionName of the manifest, or "" when the package cannot be read.
     */
    public static String getApplicationVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
