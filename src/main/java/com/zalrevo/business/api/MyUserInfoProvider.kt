/*
 * Supplies chat user profiles to the IM library from ChatUserCache. The single-name lookup returns
 * null for an empty name, returns the cache's login user for "##user_self", and otherwise returns
 * the cached entry for that name. The batch version issues one cache request per name.
 */
package com.zalrevo.business.api

import android.text.TextUtils
import com.zalrevo.business.main.cache.ChatUserCache
import com.tencent.qcloud.timchat.model.ImChatUser
import com.tencent.qcloud.timchat.model.ImRequestListener
import com.tencent.qcloud.timchat.model.UserInfoProvider

class MyUserInfoProvider : UserInfoProvider() {

    override fun getUserInfo(userName: String?): ImChatUser? {
        if (TextUtils.isEmpty(userName))
            return null
        if ("##user_self" == userName) return ChatUserCache.getInstance().loginUser
        return ChatUserCache.getInstance().getUser(userName)
    }

    override fun getUserInfo(userName: ArrayList<String>, listener: ImRequestListener) {
        userName.forEach {
            ChatUserCache.getInstance().getUser(it, object : BaseListCache.DataResponse {
                override fun onSuccess() {
                }

                override fun onError(e: Any?) {
                }

                override fun onResponse(response: Any?) {
                }
            })
        }
    }
}
