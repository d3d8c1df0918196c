package com.tencent.qcloud.timchat;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.timchat.model.ImChatUser;

/**
 * The IM session. navToHome logs in with the provider's "##user_self" user and is told the
 * outcome as a TIMCallBack; without a user, or when the login fails, navToLogin is called.
 */
public abstract class ImStart implements TIMCallBack {

    public void navToHome() {
        ImChatUser self = ImInit.getInstance().getUserInfoProvider().getUserInfo("##user_self");
        if (self == null || TextUtils.isEmpty(self.getImUserName())) {
            navToLogin();
            return;
        }
        TIMManager.getInstance().login(self.getImUserName(), self.getImUserPsw(), this);
    }

    /** No usable chat user: the app gets one (or signs the user in) and calls navToHome again. */
    public abstract void navToLogin();

    @Override
    public void onError(int code, String desc) {
        Log.e("ImStart", "login failed: " + code + " " + desc);
        navToLogin();
    }
}
