// Stands in for the IM SDK's relationship manager: remarks the logged-in user gives peers.
package com.tencent.imsdk.ext.sns;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import java.util.HashMap;
import java.util.Map;

public class TIMFriendshipManagerExt {
    private static final TIMFriendshipManagerExt instance = new TIMFriendshipManagerExt();

    /** Remarks keyed by the identifier that set them, then by the peer. */
    private final Map<String, Map<String, String>> remarks = new HashMap<>();

    public static TIMFriendshipManagerExt getInstance() {
        return instance;
    }

    /** Saves the remark for the logged-in user; answers on the main thread. */
    public void modifySnsProfile(ModifySnsProfileParam param, final TIMCallBack callBack) {
        String user = TIMManager.getInstance().getLoginUser();
        Handler main = new Handler(Looper.getMainLooper());
        if (user == null) {
            main.post(() -> callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        synchronized (remarks) {
            Map<String, String> own = remarks.get(user);
            if (own == null) {
                own = new HashMap<>();
                remarks.put(user, own);
            }
            own.put(param.identifier, param.remark);
        }
        main.post(callBack::onSuccess);
    }

    /** The logged-in user's remark for identifier, or null. */
    public String getRemark(String identifier) {
        String user = TIMManager.getInstance().getLoginUser();
        synchronized (remarks) {
            Map<String, String> own = remarks.get(user);
            return own == null ? null : own.get(identifier);
        }
    }

    public static class ModifySnsProfileParam {
        private final String identifier;
        public String remark;

        public ModifySnsProfileParam(String identifier) {
            this.identifier = identifier;
        }
    }
}
