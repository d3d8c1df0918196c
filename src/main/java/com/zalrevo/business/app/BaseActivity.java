/*
 * Base class for the app's activities. On creation it optionally applies immersive status-bar
 * styling and then calls the hooks initDelivery, initView and initAction, in that order, for
 * subclasses to override. It also provides a reusable spinner progress dialog,
 * press-twice-to-exit, soft keyboard hiding and opt-in EventBus registration, and it reports
 * resume and pause to MobclickAgent. onDestroy releases what these helpers set up.
 */
package com.zalrevo.business.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.zalrevo.business.R;
import com.zalrevo.business.util.TitleHolder;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends SupportActivity {

    //自定义标题
    public TitleHolder titleHolder;
    //是否使用沉浸式
    protected boolean isUseImmersion = true;
    protected ProgressDialog progressDialog;
    protected ImmersionBar immersionBar;

    private boolean registEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hooks run inside super.onCreate, so a subclass that calls setContentView only after
        // super.onCreate has no views yet when initView runs.
        init();
    }

    protected void init() {
        if (isUseImmersion) {
            //在BaseActivity里初始化
            immersionBar = ImmersionBar.with(this);
            immersionBar
                    .fitsSystemWindows(true)
                    .statusBarColor(R.color.white)
                    //软键盘适配布局
                    .keyboardEnable(true)
                    .statusBarDarkFont(true, 0.2f)
                    .init();  //必须调用方可应用以上所配置的参数
        }

        initDelivery();

        initView();

        initAction();

    }

    protected void initView() {
    }

    protected void initAction() {
    }

    protected void initDelivery() {
        // Passes the launching intent. Subclasses override the one-argument version to read its
        // extras.
        initDelivery(getIntent());
    }

    protected void initDelivery(Intent intent) {
    }

    /**
     * Finishes on a second call within 2000 ms. The timestamp lives in the application object, so
     * it is shared across activities. For example, a call at t=0 shows the toast and stores 0, a
     * call at t=1500 finishes, and a call at t=2500 would show the toast again.
     */
    protected void toastBack() {
        long time = System.currentTimeMillis();
        if (time - BaseApplication.getInstance().backTime < 2000) {
            finish();
        } else {
            Toast.makeText(this, R.string.back_remind, Toast.LENGTH_SHORT).show();
            BaseApplication.getInstance().backTime = time;
        }
    }

    /**
     * The flag prevents registering twice, which EventBus rejects with an exception. onDestroy
     * unregisters only when the flag is set.
     */
    protected void registEvent() {
        if (!registEvent) {
            registEvent = true;
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void showProgress(@Nullable String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        // The message is updated on every call, even while the dialog is showing. A null or empty
        // msg falls back to the default text.
        progressDialog.setMessage(TextUtils.isEmpty(msg) ? "请稍后..." : msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void hideSoftWindow() {
        // Any exception thrown while hiding the keyboard is swallowed.
        try {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Hides the keyboard before the default back handling runs.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onBackPressedSupport();
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        // Set to null so that a later showProgress builds a new dialog instead of reusing the old
        // one.
        progressDialog = null;
        if (registEvent) {
            EventBus.getDefault().unregister(this);
        }
        if (immersionBar != null) {
            //必须调用该方法，防止内存泄漏，不调用该方法，如果界面bar发生改变，在不关闭app的情况下，退出此界面再进入将记忆最后一次bar改变的状态
            immersionBar.destroy();
        }
        super.onDestroy();
    }
}
