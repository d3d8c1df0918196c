package com.zalrevo.business.main.server

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalrevo.business.R
import com.zalrevo.business.app.BaseFragment
import com.zalrevo.business.main.chat.ChatHomeFragment
import com.zalrevo.business.main.eventbus.NewMessageEvent
import com.zalrevo.business.main.materials.ServerUserCenterFragment
import com.zalrevo.business.main.server.consult.ConsultFragment
import com.zalrevo.business.main.server.link.LinkListFragment
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.ext.message.TIMConversationExt

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import q.rorbin.badgeview.QBadgeView

/**
 * Entries of the service staff: new-user consults, followed users, messages and the user centre,
 * each opened over this screen.
 */
class MainServerFragment : BaseFragment(), View.OnClickListener {

    /**
     * Lazy, so it binds once the view exists.
     */
    private val messageBadge by lazy {
        QBadgeView(_mActivity).bindTarget(view?.findViewById(R.id.tv_server_message)).apply {
            setBadgeTextSize(10f, true)
        }
    }

    override fun initImmersionBar() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_main_server, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        view?.let {
            it.findViewById<TextView>(R.id.tv_server_consult).setOnClickListener(this)
            it.findViewById<TextView>(R.id.tv_server_link).setOnClickListener(this)
            it.findViewById<TextView>(R.id.tv_server_message).setOnClickListener(this)
            it.findViewById<TextView>(R.id.tv_server_user).setOnClickListener(this)
        }
        registerEvent()
        onNewMessage(null)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_server_consult -> start(ConsultFragment())
            R.id.tv_server_link -> start(LinkListFragment())
            R.id.tv_server_message -> start(ChatHomeFragment())
            R.id.tv_server_user -> start(ServerUserCenterFragment())
        }
    }

    /**
     * The messages entry counts the unread messages of the one-to-one conversations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: NewMessageEvent?) {
        var unread = 0L
        for (conversation in TIMManager.getInstance().conversationList) {
            if (conversation.type == TIMConversationType.C2C) {
                unread += TIMConversationExt(conversation).unreadMessageNum
            }
        }
        messageBadge.setBadgeNumber(unread.toInt())
    }
}
