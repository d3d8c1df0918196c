package com.tencent.qcloud.timchat.model;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners waiting for group details per group id, used by GroupDetailProfileRequestCallback.
 */
public class GroupDetailProfileInfo {
    public static final Map<String, List<NotifyGroupListener>> notifyListenerMap = new HashMap<>();

    public interface NotifyGroupListener {
        void onUserNotify(TIMGroupDetailInfo groupDetailInfo);
    }
}
