// Stand-in for ImmersionBar (com.gyf.barlibrary): chained status-bar options applied to the activity window by init().
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
    private Activity activity;
    private final boolean forFragment;
    private int statusBarColor = Color.BLACK;
    private boolean darkFont;
    private float darkFontAlpha;
    private boolean transparent;
    private Boolean fitsSystemWindows;
    private boolean keyboardEnable;
    private boolean navigationBarWithKitkat = true;
    // Window state before the first init, put back by destroy() of a fragment's bar.
    private boolean saved;
    private int savedColor, savedUiFlags, savedSoftInput;
    private boolean savedFits;

    private ImmersionBar(Activity activity, boolean forFragment) {
        this.activity = activity;
        this.forFragment = forFragment;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, false);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity(), true);
    }

    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = ContextCompat.getColor(activity, colorRes);
        transparent = false;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        statusBarColor = Color.TRANSPARENT;
        transparent = true;
        return this;
    }

    /** Dark status-bar icons; where the system cannot draw them, the bar colour is darkened by alpha instead. */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        darkFont = isDarkFont;
        darkFontAlpha = statusAlpha;
        return this;
    }

    /** Lets the content sit below the status bar instead of under it. */
    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    /** Resizes the layout for the soft keyboard so inputs stay visible. */
    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    /** Whether the navigation bar is made translucent on KitKat (API 19-20). */
    public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
        navigationBarWithKitkat = enable;
        return this;
    }

    public void init() {
        if (activity == null) return;
        Window window = activity.getWindow();
        View content = activity.findViewById(android.R.id.content);
        if (!saved) {
            saved = true;
            savedUiFlags = window.getDecorView().getSystemUiVisibility();
            savedSoftInput = window.getAttributes().softInputMode;
            savedFits = content.getFitsSystemWindows();
            if (Build.VERSION.SDK_INT >= 21) savedColor = window.getStatusBarColor();
        }
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = statusBarColor;
            if (darkFont && Build.VERSION.SDK_INT >= 23) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else if (darkFont && !transparent) {
                color = ColorUtils.blendARGB(color, Color.BLACK, darkFontAlpha);
            }
            window.setStatusBarColor(color);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (navigationBarWithKitkat) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (transparent) flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(flags);
        if (fitsSystemWindows != null) {
            content.setFitsSystemWindows(fitsSystemWindows);
            content.requestApplyInsets();
        }
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /** Drops the activity; a fragment's bar first puts back the window state it found. */
    public void destroy() {
        if (activity == null) return;
        if (forFragment && saved) {
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= 21) window.setStatusBarColor(savedColor);
            window.getDecorView().setSystemUiVisibility(savedUiFlags);
            window.setSoftInputMode(savedSoftInput);
            View content = activity.findViewById(android.R.id.content);
            content.setFitsSystemWindows(savedFits);
        }
        activity = null;
    }
}
