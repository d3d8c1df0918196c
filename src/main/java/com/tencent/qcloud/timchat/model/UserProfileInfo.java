package com.tencent.qcloud.timchat.model;

import com.tencent.imsdk.TIMUserProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners waiting for user profiles and the last profile seen per identifier, used by
 * UserProfileRequestCallback.
 */
public class UserProfileInfo {
    public static final Map<String, List<NotifyListener>> notifyListenerMap = new HashMap<>();
    public static final Map<String, TIMUserProfile> cacheMap = new HashMap<>();

    public interface NotifyListener {
        /**
         * @param changed whether an avatar or nickname change was seen in this response
         */
        void onUserNotify(TIMUserProfile profile, boolean changed);
    }
}
