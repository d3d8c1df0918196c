/*
 * Connects the chat SDK to the app. After a successful IM start it listens for new messages and
 * refresh signals and feeds both into one debounced RxJava stream, which posts a NewMessageEvent
 * on the main thread. The stream's emitter is held in postMessage, so input arriving before
 * onSuccess is dropped. A request to go to login first makes a single chat-account reset before
 * going home, and error 6208 clears the whole session.
 */
package com.zalrevo.business.main.chat

import android.annotation.SuppressLint
import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.zalrevo.business.api.UserService
import com.zalrevo.business.app.BaseApplication
import com.zalrevo.business.main.cache.ChatUserCache
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.eventbus.NewMessageEvent
import com.zalrevo.business.main.login.LoginActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.qcloud.presentation.event.MessageEvent
import com.tencent.qcloud.presentation.event.RefreshEvent
import com.tencent.qcloud.timchat.ImStart
import com.tencent.qcloud.timchat.utils.PushUtil
import com.umeng.analytics.MobclickAgent
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Observable
import java.util.Observer
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class MyChatStart: ImStart() , TIMMessageListener, Observer {
    /**
     * Set synchronously when onSuccess subscribes; each later onSuccess replaces it with the
     * emitter of a new stream.
     */
    private var postMessage: ObservableEmitter<List<TIMMessage>>? = null
    /**
     * Once true, navToLogin skips the chat-account reset. It is set both by a successful start and
     * by the first reset attempt.
     */
    private var resetFirst = false
    @SuppressLint("CheckResult")
    override fun onSuccess() {
        //防抖后在主线程通知有新消息
        io.reactivex.Observable.create(ObservableOnSubscribe<List<TIMMessage>> {
            postMessage = it
        }).debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
            EventBus.getDefault().post(NewMessageEvent(it))
        },{

        })

        PushUtil.getInstance()
        MessageEvent.getInstance()
        // Removing before adding keeps a single registration when onSuccess runs more than once;
        // the message listener below follows the same pattern.
        RefreshEvent.getInstance().deleteObserver(this)
        RefreshEvent.getInstance().addObserver(this)
        resetFirst = true
        TIMManager.getInstance().removeMessageListener(this)
        TIMManager.getInstance().addMessageListener(this)
    }

    override fun update(observable: Observable?, arg: Any?) {
        if (observable is RefreshEvent) {
            // A refresh carries no messages, so an empty list is pushed only to trigger a
            // debounced event.
            postMessage?.onNext(ArrayList())
        }
    }

    override fun onError(code: Int, desc: String) {
        when(code) {
            //错误码 6208 时直接退出登录
            6208 -> {
                loginOut()
            }
            else -> super.onError(code, desc)
        }
    }

    @SuppressLint("CheckResult")
    override fun navToLogin() {
        if (!resetFirst) {
            resetFirst = true
            //获取单例的retrofit对象
            val service = RetrofitManager.retrofit.create(UserService::class.java)
            val body = HashMap<String,Any>()
            // The same user id fills both the chat user id and the chat account.
            body["chatUserId"] = UserCache.getInstance().entry.userId
            body["chatAccount"] = UserCache.getInstance().entry.userId
            service.resetChatUser(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it != null) {
                            ChatUserCache.getInstance().loginUser = it
                            navToHome()
                        }
                    },{

                    })
        }
    }

    override fun onNewMessages(list: List<TIMMessage>?): Boolean {
        // A null list is forwarded as an empty one, so a NewMessageEvent still fires.
        postMessage?.onNext(list ?: ArrayList())
        return false
    }

    private fun loginOut(){
        MobclickAgent.onProfileSignOff()
        TIMManager.getInstance().logout(null)
        UserCache.getInstance().clearCache()
        ChatUserCache.getInstance().clearCache()
        ActivityUtils.finishAllActivities()
        // The intent is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
        // required, and CLEAR_TASK leaves LoginActivity alone in the new task.
        BaseApplication.getInstance().startActivity(
            Intent(BaseApplication.getInstance(), LoginActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
