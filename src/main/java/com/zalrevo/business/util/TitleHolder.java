package com.zalrevo.business.util;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalrevo.business.R;

/**
 * Drives the shared title bar (include_title): a back arrow, the title text, a right button that
 * stays hidden until initBtns, and the divider under the bar.
 */
public class TitleHolder {

    public TextView titleText;
    public TextView rightBtn;
    public View titleDivide;

    private TitleHolder(final Activity activity, View contentView) {
        titleText = contentView.findViewById(R.id.title);
        rightBtn = contentView.findViewById(R.id.right_btn);
        titleDivide = contentView.findViewById(R.id.title_divide);
        // The arrow acts as the back key, so a fragment shown over others pops instead of closing
        // the whole screen.
        contentView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public static TitleHolder initSimpleTitle(Activity activity, String title) {
        TitleHolder holder = new TitleHolder(activity, activity.getWindow().getDecorView());
        holder.titleText.setText(TextUtils.isEmpty(title) ? "" : title);
        return holder;
    }

    /**
     * A resId of 0 leaves the title empty until the screen sets it.
     */
    public static TitleHolder initSimpleTitle(Activity activity, @StringRes int resId) {
        return initSimpleTitle(activity, resId == 0 ? "" : activity.getString(resId));
    }

    /**
     * Looks the bar up inside contentView, for a title bar that belongs to a fragment's layout.
     */
    public static TitleHolder initSimpleTitle(Activity activity, View contentView, @StringRes int resId) {
        TitleHolder holder = new TitleHolder(activity, contentView);
        holder.titleText.setText(resId == 0 ? "" : activity.getString(resId));
        return holder;
    }

    public void initBtns(@StringRes int resId, View.OnClickListener listener) {
        rightBtn.setText(resId);
        rightBtn.setOnClickListener(listener);
        rightBtn.setVisibility(View.VISIBLE);
    }
}
