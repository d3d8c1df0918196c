/*
 * Hands each user profile in a successful response to the listeners waiting for that identifier in
 * UserProfileInfo.notifyListenerMap. It also stores the profile in UserProfileInfo.cacheMap and
 * tells each listener whether the face URL or nickname differs from the cached copy. Each notified
 * listener is removed, and an identifier's entry leaves the map once its collection is empty.
 * Errors are ignored.
 */
package com.tencent.qcloud.timchat.model

import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMValueCallBack

/**
 * 用户资料信息的回调
 * <p>
 * 定义回调用户资料消息返回成功和失败的两个基本方法
 */
class UserProfileRequestCallback : TIMValueCallBack<List<TIMUserProfile>> {

    /**
     * A null or empty response does nothing. A profile whose identifier has no listener collection
     * is neither cached nor reported.
     */
    override fun onSuccess(timUserProfiles: List<TIMUserProfile>?) {
        if (timUserProfiles != null && !timUserProfiles.isEmpty()) {
            // 一旦检测到头像或昵称变化，后续通知都标记为已变化
            var changed = false
            for (profile in timUserProfiles) {
                val listeners = UserProfileInfo.notifyListenerMap[profile.identifier]

                listeners?.let {
                    if (it.isEmpty()) {
                        //当前用户没有注册UserNotifyListener回调,无需进行后续处理
                    } else {
                        val iterator = listeners.iterator()
                        while (iterator.hasNext()) {
                            try {

                                // The cache is read and then overwritten once per listener. A
                                // second listener for the same identifier therefore finds this
                                // same profile cached, and its comparison shows no change.
                                // Example: cached nickname "A", new "B", two listeners: the first
                                // comparison sets changed to true, and it stays true for both.
                                val cachedProfile: TIMUserProfile? = UserProfileInfo.cacheMap[profile.identifier]
                                UserProfileInfo.cacheMap[profile.identifier] = profile
                                if (!changed) {
                                    // A profile with nothing cached yet counts as unchanged. changed
                                    // is shared across every profile in this response, so one
                                    // change marks all later profiles as changed too.
                                    changed = cachedProfile != null && (cachedProfile.faceUrl != profile.faceUrl || cachedProfile.nickName != profile.nickName)
                                }
                                // The cache write comes before next(), so the cache is already
                                // updated even when this listener throws.
                                val listener = iterator.next()
                                listener.onUserNotify(profile, changed)
                                iterator.remove()

                            } catch (e: Exception) {
                                // 忽略单个监听器的异常
                            }

                        }
                        // Dropping the emptied entry keeps the map holding only identifiers that
                        // still have pending listeners.
                        if (listeners.isEmpty()) {
                            UserProfileInfo.notifyListenerMap.remove(profile.identifier)
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing is done on failure, so pending listeners stay registered and the cache is unchanged.
     */
    override fun onError(code: Int, desc: String) {
        //错误码code和错误描述desc，可用于定位请求失败原因
        //错误码code含义请参见错误码表
    }
}
