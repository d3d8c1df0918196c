/*
 * Builds a styled dialog from chained calls that store texts, gravities, listeners and custom
 * views, and applies them all in onCreate when the dialog is first shown. Each Component pairs a
 * TextView from the layout with its pending text and gravity. getComponent creates these holders
 * lazily, so setters work before any view exists. onCreate binds the views, hides the empty parts,
 * sizes the window to 80% of the screen width and the buttons to 2/5 of that, and adds any custom
 * content or title views. Clicks go through onClick to the caller's listener and then usually
 * dismiss the dialog.
 */
package com.zalrevo.business.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevo.business.R;

public class AppDialog extends Dialog implements View.OnClickListener {
    public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
    /**
     * The layout must contain every id looked up in onCreate, or findViewById returns null there
     * and the following calls fail.
     */
    protected int mLayout = R.layout.dialog_common;
    protected boolean mIsAlpha;
    protected String mCheckBoxText;
    protected Component mCaption;//标题框
    protected Component mMessage;//文本内容框
    protected OnClickListener mPositiveListener;
    protected OnClickListener mNegativeListener;
    protected Component mPositive;//确定按钮框
    protected Component mNegative;//取消按钮框
    protected LinearLayout mContentContainer;//中间内容
    protected View mContentView;//中间的自定义view
    /**
     * -1 marks that no custom layout resource has been set.
     */
    private final int EMPTY_RESOURCE_ID = -1;
    protected int mContentResId = EMPTY_RESOURCE_ID;
    protected LinearLayout mTopPanel;//标题框
    protected int mTitleResId = EMPTY_RESOURCE_ID;
    protected View mTitleView;//标题自定义view
    protected int mWinWidth;
    /**
     * When false, the positive button runs its listener but leaves the dialog open. Negative
     * clicks still dismiss.
     */
    protected boolean isAutoCloseByPositiveBtn = true;
    protected int mBgColor;

    public static AppDialog createAppDialog(Context context) {
        return new AppDialog(context);
    }

    public static AppDialog createAppDialog(Context context, int layoutId) {
        return new AppDialog(context, R.style.CommonDialog, layoutId);
    }

    /**
     * 添加标题,默认居中
     */
    public AppDialog addTitle(Object object) {
        return addTitle(object, Gravity.CENTER);
    }

    /**
     * 添加标题,并设置对齐方式
     */
    public AppDialog addTitle(Object object, int gravity) {
        // An Integer is read as a string resource id and a CharSequence is used directly. Any
        // other type, including null, leaves the text unchanged but still sets the gravity.
        if (object instanceof Integer) {
            mCaption = getComponent(mCaption);
            mCaption.mText = getContext().getString((int) object);
        } else if (object instanceof CharSequence) {
            mCaption = getComponent(mCaption);
            mCaption.mText = (CharSequence) object;
        }
        // Ensures a holder exists even when the object matched neither branch, so the gravity can
        // still be stored.
        mCaption = getComponent(mCaption);
        mCaption.mGravity = gravity;
        return this;
    }

    /**
     * 添加消息内容,默认作用在内容框
     */
    public AppDialog addMessage(Object message) {
        return addMessage(message, Gravity.CENTER);
    }

    /**
     * 添加消息内容,并设置对齐方式
     */
    public AppDialog addMessage(Object message, int gravity) {
        if (message instanceof Integer) {
            mMessage = getComponent(mMessage);
            mMessage.mText = getContext().getString((int) message);
        } else if (message instanceof CharSequence) {
            mMessage = getComponent(mMessage);
            mMessage.mText = (CharSequence) message;
        }
        mMessage = getComponent(mMessage);
        mMessage.mGravity = gravity;
        return this;
    }

    /**
     * 积极按钮,并设置点击监听
     */
    public AppDialog addPositiveBtn(Object positiveStringId, OnClickListener listener) {
        return addButton(BUTTON_POSITIVE, positiveStringId, listener);
    }

    /**
     * 消极按钮,并设置点击监听
     */
    public AppDialog addNegativeBtn(Object negativeStringId, OnClickListener listener) {
        return addButton(BUTTON_NEGATIVE, negativeStringId, listener);
    }

    /**
     * Any whichBtn other than BUTTON_POSITIVE is treated as the negative button. The listener is
     * replaced even when the text type matches neither branch.
     */
    public AppDialog addButton(int whichBtn, Object object, OnClickListener listener) {
        if (whichBtn == BUTTON_POSITIVE) {
            if (object instanceof Integer) {
                mPositive = getComponent(mPositive);
                mPositive.mText = getContext().getString((int) object);
            } else if (object instanceof CharSequence) {
                mPositive = getComponent(mPositive);
                mPositive.mText = (CharSequence) object;
            }
            mPositiveListener = listener;
        } else {
            if (object instanceof Integer) {
                mNegative = getComponent(mNegative);
                mNegative.mText = getContext().getString((int) object);
            } else if (object instanceof CharSequence) {
                mNegative = getComponent(mNegative);
                mNegative.mText = (CharSequence) object;
            }
            mNegativeListener = listener;
        }
        return this;
    }

    public AppDialog setDialogBackgroundColor(int bgColor) {
        this.mBgColor = bgColor;
        return this;
    }

    /**
     * 设置自定义内容布局文件.
     */
    public AppDialog setCustomContentView(int resId) {
        // onCreate reads this only once, so a change made after the dialog has first been shown
        // has no effect.
        mContentResId = resId;
        return this;

    }

    /**
     * 设置自定义内容view.
     */
    public AppDialog setCustomContentView(View view) {
        mContentView = view;
        return this;
    }

    public View getCustomContentView() {
        return mContentView;
    }

    /**
     * 设置自定义标题布局文件.
     */
    public AppDialog setCustomTitleView(int resId) {
        mTitleResId = resId;
        return this;
    }

    public View getCustomTitleView() {
        return mTitleView;
    }

    public AppDialog(Context context) {
        super(context, R.style.CommonDialog);
        mBgColor = getContext().getResources().getColor(R.color.white);
    }

    /**
     * 使用指定样式和布局创建对话框
     */
    public AppDialog(Context context, int style, int layout) {
        super(context, style);
        mLayout = layout;
        mBgColor = getContext().getResources().getColor(R.color.white);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While either button has a listener, Back is consumed, so the dialog can only be closed
        // through its buttons.
        if ((mPositiveListener != null || mNegativeListener != null) && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
        View view = findViewById(R.id.app_dialog);
        // Uses mBgColor, which is white unless setDialogBackgroundColor was called before the
        // dialog was shown.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mBgColor);
        view.setBackgroundDrawable(gradientDrawable);
        mCaption = getComponent(mCaption);
        mCaption.mView = (TextView) findViewById(R.id.dialog_caption);
        mMessage = getComponent(mMessage);
        mMessage.mView = (TextView) findViewById(R.id.dialog_message);
        mPositive = getComponent(mPositive);
        mPositive.mView = (TextView) findViewById(R.id.dialog_btn_positive);
        mPositive.mView.setOnClickListener(this);
        mNegative = getComponent(mNegative);
        mNegative.mView = (TextView) findViewById(R.id.dialog_btn_negative);
        mNegative.mView.setOnClickListener(this);
        mContentContainer = (LinearLayout) findViewById(R.id.ll_content_container);
        mTopPanel = (LinearLayout) findViewById(R.id.ll_topPanel);
        // The button row and divider are hidden only when neither button received text. A dialog
        // that shows only a message can be cancelled, while one with buttons cannot.
        boolean isMsgOnly = mPositive.mText == null && mNegative.mText == null;
        findViewById(R.id.dialog_btn_layout).setVisibility(isMsgOnly ? View.GONE : View.VISIBLE);
        findViewById(R.id.line_2).setVisibility(isMsgOnly ? View.GONE : View.VISIBLE);
        if (isMsgOnly) {
            setCancelable(true);
        } else {
            setCancelable(false);
        }
        //根据存在的button和caption,确定按钮和标题的显示
        mNegative.mView.setVisibility(TextUtils.isEmpty(mNegative.mText) ? View.GONE : View.VISIBLE);
        mPositive.mView.setVisibility(TextUtils.isEmpty(mPositive.mText) ? View.GONE : View.VISIBLE);
        mCaption.mView.setVisibility(TextUtils.isEmpty(mCaption.mText) ? View.GONE : View.VISIBLE);
        // updateUi needs every Component's mView to be bound above; otherwise setText would be
        // called on null.
        updateUi();
        // A custom view and a custom resource can both be set. For example, setting a view and
        // then a resId adds the view first and the inflated layout second, and mContentView ends
        // up pointing at the inflated layout.
        if (mContentView != null) {
            mMessage = getComponent(mMessage);
            mMessage.mView.setVisibility(View.GONE);
            mContentContainer.addView(mContentView);
        }
        if (mContentResId != EMPTY_RESOURCE_ID) {
            mMessage = getComponent(mMessage);
            mMessage.mView.setVisibility(View.GONE);
            mContentView = LayoutInflater.from(getContext()).inflate(mContentResId, null, false);
            mContentContainer.addView(mContentView);
        }
        // Hides the caption TextView and appends the inflated title. getCustomTitleView returns
        // null until this runs.
        if (mTitleResId != EMPTY_RESOURCE_ID) {
            mCaption = getComponent(mCaption);
            mCaption.mView.setVisibility(View.GONE);
            mTitleView = LayoutInflater.from(getContext()).inflate(mTitleResId, null, false);
            mTopPanel.addView(mTitleView);
        }
    }

    public void setAutoCloseByPositiveBtn(boolean isAutoCloseByPositiveBtn) {
        this.isAutoCloseByPositiveBtn = isAutoCloseByPositiveBtn;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_negative:
                if (mNegativeListener != null) {
                    mNegativeListener.onDialogClick(this);
                }
                break;
            case R.id.dialog_btn_positive:
                if (mPositiveListener != null) {
                    mPositiveListener.onDialogClick(this);
                }
                break;
        }
        if (isShowing()) {
            // A positive click with isAutoCloseByPositiveBtn false keeps the dialog open. Every
            // other click dismisses it. The isShowing check skips dismiss when the listener has
            // already closed the dialog.
            if (v.getId() != R.id.dialog_btn_positive || isAutoCloseByPositiveBtn) {
                dismiss();
            }
        }
    }

    /**
     * 初始化runtime时的UI
     */
    protected void updateUi() {
        // All four components get their text and gravity pushed each time, so a null text clears
        // its TextView.
        Component[] components = new Component[]{
                mCaption,
                mMessage,
                mPositive,
                mNegative
        };
        for (Component component : components) {
            component.mView.setText(component.mText);
            component.mView.setGravity(component.mGravity);
        }
        // set the appDialog size and window params
        mWinWidth = setAttributes();
        initButtons(mWinWidth);
    }

    /**
     * Returns 0 when there is no window, which makes initButtons skip sizing. On a screen 1080 px
     * wide, p.width becomes 864.
     */
    protected int setAttributes() {
        Window window = getWindow();
        if (window == null) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.CENTER;
        p.width = (int) (dm.widthPixels * 0.8);
        window.setAttributes(p);
        return p.width;
    }

    protected void initButtons(int winWidth) {
        if (winWidth <= 0) {
            return;
        }
        // Multiplying before dividing keeps integer precision: 864 * 2 = 1728, and 1728 / 5 = 345
        // px per button. Dividing by 5 first would give 172 * 2 = 344.
        winWidth *= 2;
        winWidth /= 5;
        mPositive = getComponent(mPositive);
        mPositive.mView.setWidth(winWidth);
        mNegative = getComponent(mNegative);
        mNegative.mView.setWidth(winWidth);
    }

    /**
     * Returns the given holder, or a new one with a null view, null text and CENTER gravity.
     * Callers must store the result back into their field.
     */
    protected Component getComponent(Component component) {
        return component == null ? new Component() : component;
    }

    class Component {
        public TextView mView = null;
        public CharSequence mText = null;
        public int mGravity = Gravity.CENTER;

        public Component() {
        }

        /**
         * Does nothing until onCreate has bound the view.
         */
        public void setColor(int color) {
            if (mView != null) {
                mView.setTextColor(color);
            }
        }
    }

    public interface OnClickListener {
        void onDialogClick(AppDialog appDialog);
    }
}
