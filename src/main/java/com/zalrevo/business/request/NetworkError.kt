/*
 * Turns a request failure into user feedback and navigation. RetrofitException converts the
 * throwable into a code. That code picks a toast, a forced logout to the login screen, a reset to
 * the authentication screen, or opening the notice screen.
 */
package com.zalrevo.business.request

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.business.main.cache.ChatUserCache
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.chat.NoticeActivity
import com.zalrevo.business.main.login.LoginActivity
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import com.tencent.imsdk.TIMManager
import com.umeng.analytics.MobclickAgent

object NetworkError {

    fun error(context: Context?, throwable: Throwable?) {
        // A null throwable or a NullToastException produces no toast and no navigation.
        throwable ?: return
        if (throwable is NullToastException) return
        val retrofitException = RetrofitException.retrofitException(throwable)
        when (retrofitException.code) {
            1005 -> ToastUtils.showShort(retrofitException.message ?: "")
            // Clears the session first, then finishes every activity and opens login, unless the
            // caller is already the login screen, where only the toast shows.
            ResultCodeConstants.UN_LOGIN -> {
                loginOut()
                ToastUtils.showShort("已在其他位置登录")
                if (context !is LoginActivity) {
                    ActivityUtils.finishAllActivities()
                    if (context != null) {
                        val mIntent = Intent(context, LoginActivity::class.java)
                        context.startActivity(mIntent)
                    }
                }
            }

            399 -> {
                // The cached user type is reset to 0 and persisted before the authentication
                // screen is opened.
                UserCache.getInstance().entry.type = 0
                UserCache.getInstance().saveEntry()
                if (context !is AuthenticationActivity) {
                    ActivityUtils.finishAllActivities()
                    if (context != null) {
                        val mIntent = Intent(context, AuthenticationActivity::class.java)
                        context.startActivity(mIntent)
                    }
                }
            }
            1010 -> {
            // A null context means nothing happens for this code, not even a toast.
            if (context != null)
                if (context !is NoticeActivity)
                    context.startActivity(Intent(context, NoticeActivity::class.java))
            }

            RetrofitException.UNKNOWN, RetrofitException.PARSE_ERROR, RetrofitException.NETWORK_ERROR, 1003 -> ToastUtils.showShort(retrofitException.message ?: "")
            else -> ToastUtils.showShort(retrofitException.message ?: "")
        }
    }


    /**
     * Signs out of analytics and the IM SDK, then clears both the user cache and the chat user
     * cache.
     */
    private fun loginOut() {
        MobclickAgent.onProfileSignOff()
        TIMManager.getInstance().logout(null)
        UserCache.getInstance().clearCache()
        //清除聊天缓存信息
        ChatUserCache.getInstance().clearCache()
    }

}
