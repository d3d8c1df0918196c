package com.zalrevo.business.util;

import com.blankj.utilcode.util.SPUtils;
import com.zalrevo.business.main.request.Constants;

/**
 * Icons of the demo rows, served by the backend under static/demo/.
 */
public class DemoIconUrls {

    private static final int ICON_COUNT = 6;

    private DemoIconUrls() {}

    /**
     * The icons repeat every ICON_COUNT rows; a negative position (no position) gives the first.
     */
    public static String getDemoIconUrls(int position) {
        return SPUtils.getInstance().getString(Constants.SP_BASE_URL, Constants.BASE_URL)
                + "static/demo/icon_" + (Math.max(position, 0) % ICON_COUNT) + ".png";
    }
}
