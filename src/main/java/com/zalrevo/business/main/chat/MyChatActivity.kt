/*
 * Runs a one-to-one or group chat screen around a ChatFragment, with a title bar driven by the
 * conversation's type and identify taken from the launching intent. initDelivery stores those two
 * values, then initAction builds the title, adds the fragment, loads the chat partner through
 * ChatUserCache and marks the conversation read. For one-to-one chats, the title and right button
 * let the user follow or unfollow the partner and edit a remark name. Each server change updates
 * the shared chatUser, writes it back to the cache and calls refreshUserInfo. A group whose
 * identify is all digits gets an order lookup shown under the title.
 */
package com.zalrevo.business.main.chat

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.business.R
import com.zalrevo.business.api.BaseListCache
import com.zalrevo.business.api.UserService
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.app.BaseApplication
import com.zalrevo.business.main.cache.ChatUserCache
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.data.ChatUser
import com.zalrevo.business.main.data.LinkMan
import com.zalrevo.business.main.eventbus.NewMessageEvent
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.util.ScreenUtils
import com.zalrevo.business.util.TitleHolder
import com.zalrevo.userend.api.OrderService
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt
import com.tencent.qcloud.timchat.ImInit
import com.tencent.qcloud.timchat.ui.ChatFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.act_chat.*

import org.greenrobot.eventbus.EventBus

class MyChatActivity : BaseActivity(), View.OnClickListener {
    private var chatFragment: ChatFragment? = null
    private lateinit var identify: String
    private lateinit var type: TIMConversationType
    private var chatUser: ChatUser? = null

    override fun init() {
        setContentView(R.layout.act_chat)
        super.init()
        // Handler() binds to the calling thread's looper, so the keyboard setting on the immersion
        // bar is applied one second after init on that thread.
        Handler().postDelayed({ immersionBar.keyboardEnable(true).init() }, 1000)
    }

    /**
     * A new intent for the same conversation is ignored; any other conversation closes this screen
     * and opens a fresh one, so init, initDelivery and initAction run again with the new extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val id = intent?.getStringExtra("identify")
        val conversationType: TIMConversationType = intent?.getSerializableExtra("type") as TIMConversationType
        if (identify == id && type == conversationType) {
            return
        }
        finish()
        ImInit.navToChat(BaseApplication.getInstance(), id, conversationType)
    }

    /**
     * identify and type are lateinit, so every later method depends on this having stored them;
     * reading either before that throws UninitializedPropertyAccessException.
     */
    override fun initDelivery(intent: Intent?) {
        if (null != intent) {
            this.identify = intent.getStringExtra("identify")
            this.type = intent.getSerializableExtra("type") as TIMConversationType
        }
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, 0)
        // Only C2C conversations get a right button labelled for following.
        if (this.type == TIMConversationType.C2C) {
            titleHolder.initBtns(R.string.attention, this)
        }
        refreshTitleInfo()
        chatFragment = ChatFragment()
        supportFragmentManager
                .beginTransaction()
                .add(R.id.content_view, chatFragment)
                .commit()

        getChatInfo()

        refreshUserInfo()

        val conversation = TIMManager.getInstance().getConversation(type, identify)
        // After the conversation is marked read, a NewMessageEvent carrying null is posted on
        // EventBus; a failure is silently dropped.
        TIMConversationExt(conversation).setReadMessage(null, object : TIMCallBack {
            override fun onError(code: Int, desc: String?) {

            }

            override fun onSuccess() {
                EventBus.getDefault().post(NewMessageEvent(null))
            }

        })
    }

    private fun refreshTitleInfo() {
        titleHolder.titleText.setOnClickListener(this)
        // The follow button is hidden for user entry types 3 and 5 and shown for every other type.
        titleHolder.rightBtn.visibility = if (UserCache.getInstance().entry.type == 3 || UserCache.getInstance().entry.type == 5) View.GONE else View.VISIBLE

        click_change_mark.setOnClickListener(this)
        order_company_info.setOnClickListener(this)

        click_change_mark.visibility = if (type == TIMConversationType.C2C) View.VISIBLE else View.GONE
        // A group identify made only of digits is treated as an order number: the title shrinks to
        // 10f to leave room for order_company_info, which requestOrderTitleInfo then fills.
        if (type == TIMConversationType.Group && isInteger(identify)) {
            order_company_info.visibility = View.VISIBLE
            titleHolder.titleText.textSize = 10f
            requestOrderTitleInfo()
        } else {
            order_company_info.visibility = View.GONE
            titleHolder.titleText.textSize = 16f
        }
    }

    @SuppressLint("SetTextI18n")
    private fun requestOrderTitleInfo() {
        val cloudService: OrderService = RetrofitManager.getRetrofit().create(OrderService::class.java)

        // The label joins communityName and houseNumber, and a missing order or field adds
        // nothing; for example, communityName "A" with a null houseNumber shows "A".
        cloudService.orderInfo(UserCache.getInstance().entry.userId, Integer.parseInt(identify))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    order_company_info.text = (result.decorateOrder?.communityName ?: "") + (result.decorateOrder?.houseNumber
                            ?: "")
                }, { error ->
                    NetworkError.error(this, error)
                })
    }

    /**
     * The pattern accepts strings made only of the digits 0 to 9, so "1024" passes and "g1024" or
     * "-5" fail.
     */
    private fun isInteger(str: String): Boolean {
        val pattern = Pattern.compile("^[0-9]*$")
        val matcher = pattern.matcher(str)
        return matcher.matches()
    }

    private fun getChatInfo() {
        if (type == TIMConversationType.C2C) {
            // The value returned by getUser is used straight away, and a later onResponse replaces
            // chatUser and redraws the title, so the title can update twice.
            this.chatUser = ChatUserCache.getInstance().getUser(identify, object: BaseListCache.DataResponse {
                override fun onResponse(data: Any?) {

                    chatUser = data as ChatUser
                    refreshUserInfo()
                }

                override fun onSuccess() {
                }

                override fun onError(error: Any?) {
                }

            })
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Tapping either the remark link or the title text opens the same remark dialog.
            R.id.click_change_mark,
            R.id.title -> {
                changeRemarkName()
            }
            R.id.right_btn -> {
                attentionUser()
            }
        }
    }

    private fun changeRemarkName() {
        if (type != TIMConversationType.C2C) {
            return
        }
        // While the partner is still unknown, the method shows a toast and calls getUser again
        // without a callback, so the user must tap once more to get the dialog.
        if (chatUser == null) {
            ToastUtils.showShort("正在获取聊天用户信息，请稍后重试")
            this.chatUser = ChatUserCache.getInstance().getUser(identify)
            return
        }
        // Only a followed partner can be given a remark; unfollowed users get a toast instead.
        if (chatUser?.isFollow == false) {
            ToastUtils.showShort("只有关注用户可以修改备注")
            return
        }
        val editText = AppCompatEditText(this)
        editText.setTextColor(ContextCompat.getColor(this, R.color.black_1e))
        editText.textSize = 16f
        editText.setPadding(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12))
        editText.maxEms = 8
        val builder = AlertDialog.Builder(this)
        val title = TextView(this)
        title.setTextColor(ContextCompat.getColor(this, R.color.black_8b))
        title.textSize = 12f
        title.text = "修改备注"
        title.setPadding(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(16), 0, 0)
        builder.setCustomTitle(title).setView(editText)
                .setNegativeButton("取消") { dialog: DialogInterface, which: Int ->
                    dialog.cancel()
                }.setPositiveButton("确定") { dialog: DialogInterface, which: Int ->
                    dialog.cancel()
                    // The typed text is passed on unchecked, and the dialog is cancelled before
                    // the request starts.
                    changeAttentionUserInfo(editText.text.toString())
                }.create().show()
    }

    /**
     * Does nothing until chatUser is known; the title keeps its current text when nickName is
     * empty, while the right button label always reflects isFollow.
     */
    private fun refreshUserInfo() {
        this.chatUser?.let {
            if (!TextUtils.isEmpty(chatUser?.nickName)) {
                titleHolder.titleText?.text = it.nickName
            }
            titleHolder.rightBtn?.text = (if (it.isFollow) "取消关注" else "关注")

        }
    }

    private fun attentionUser() {
        if (chatUser == null) {
            ToastUtils.showShort("正在获取聊天用户信息，请稍后重试")
            this.chatUser = ChatUserCache.getInstance().getUser(identify)
            return
        }
        // isFollow decides the direction: an unfollowed partner is followed and a followed one is
        // unfollowed.
        chatUser?.let {
            if (!it.isFollow) {
                requestAttention(it.userId)
            } else {
                requestCancelAttention(it.userId)
            }
        }
    }

    private fun requestCancelAttention(userId: Int) {
        showProgress(null)
        val cloudService = RetrofitManager.getRetrofit().create(UserService::class.java)
        // The current user is the first argument and the partner's userId the second; the progress
        // indicator is dismissed on both success and error.
        cloudService.cancelAttention(UserCache.getInstance().entry.userId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // The local flag is flipped only after the server accepts, and the cache write
                    // keeps later getUser calls consistent with what is shown.
                    chatUser!!.isFollow = false
                    ChatUserCache.getInstance().addToCacheList(chatUser)
                    refreshUserInfo()
                    ToastUtils.showShort("取消关注")
                }, { error ->
                    dismissProgress()
                    NetworkError.error(this, error)
                })
    }

    private fun requestAttention(userId: Int) {
        showProgress(null)
        val cloudService = RetrofitManager.getRetrofit().create(UserService::class.java)
        cloudService.attentionUser(UserCache.getInstance().entry.userId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // Mirrors requestCancelAttention with isFollow set to true.
                    chatUser!!.isFollow = true
                    ChatUserCache.getInstance().addToCacheList(chatUser)
                    refreshUserInfo()
                    ToastUtils.showShort("关注用户")
                }, { error ->
                    dismissProgress()
                    NetworkError.error(this, error)
                })
    }

    private fun changeAttentionUserInfo(remarkName: String) {
        showProgress(null)
        val cloudService = RetrofitManager.getRetrofit().create(UserService::class.java)
        val sender: Int = UserCache.getInstance().entry.userId
        val receiver: Int = chatUser!!.userId
        // The LinkMan body carries only remarkName, sent from the current user (sender) about the
        // partner (receiver).
        val linkMan = LinkMan()
        linkMan.remarkName = remarkName
        cloudService.changeAttentionUserInfo(sender, receiver, linkMan)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // The remark replaces nickName locally, so refreshUserInfo shows it in the
                    // title.
                    chatUser!!.nickName = remarkName
                    ChatUserCache.getInstance().addToCacheList(chatUser)
                    refreshUserInfo()
                    ToastUtils.showShort("修改备注成功")
                    // The IM profile remark is updated only after the server call succeeds.
                    changeRemarkName(remarkName)
                }, { error ->
                    dismissProgress()
                    NetworkError.error(this, error)
                })
    }

    /**
     * This one-argument overload pushes the remark to the IM friendship profile of identify; the
     * result is only logged, so a failure here leaves the server and the title already changed.
     */
    private fun changeRemarkName(remarkName: String) {
        val param = TIMFriendshipManagerExt.ModifySnsProfileParam(identify)
        param.remark = remarkName
        TIMFriendshipManagerExt.getInstance().modifySnsProfile(param, object : TIMCallBack {
            override fun onSuccess() {
                Log.i("TIM_CHAT", "modifySnsProfile succ")
            }

            override fun onError(code: Int, desc: String?) {
                Log.e("TIM_CHAT", "modifySnsProfile failed: " + code + " desc: " + desc)
            }
        })
    }
}
