package com.tencent.qcloud.timchat;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the chat module's screens. Subclasses may set their content view before
 * super.onCreate.
 */
public class BaseActivity extends FragmentActivity {
}
