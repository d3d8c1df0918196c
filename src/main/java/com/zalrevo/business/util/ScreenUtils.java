package com.zalrevo.business.util;

import android.content.res.Resources;

/**
 * Sizes from the system display metrics, so no Context is needed.
 */
public class ScreenUtils {

    private ScreenUtils() {}

    public static float getScreenDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Rounded to the nearest pixel, e.g. 12dp at density 2.0 gives 24.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * getScreenDensity() + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
