/*
 * onLazyInitView creates the three tab fragments, or finds them again after a restore. It wires
 * the tab views and colours the current tab. It then shows the unread badge. onClick swaps the
 * visible tab and keeps current in step. EventBus handlers open fragments over the tabs, and on
 * each NewMessageEvent they recount the badge from the IM conversation list.
 */
package com.zalrevo.business

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalrevo.business.app.BaseFragment
import com.zalrevo.business.main.eventbus.NewMessageEvent
import com.zalrevo.business.main.eventbus.StartFragmentEvent
import com.zalrevo.business.main.main.FirstFragment
import com.zalrevo.business.main.main.SecondFragment
import com.zalrevo.business.main.user.UserCenterFragment
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.ext.message.TIMConversationExt

import me.yokeyword.fragmentation.SupportFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import q.rorbin.badgeview.QBadgeView

/**
 * The tabs of the main screen: sites, messages and the user centre. Fragments asked for through
 * StartFragmentEvent open over the tabs.
 */
class MainFragment : BaseFragment(), View.OnClickListener {
    companion object {

        @JvmStatic
        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }

    /**
     * Tab views in the same order as fragments, so an index into one is an index into the other.
     */
    private val tabIds = intArrayOf(R.id.tv_tab_site, R.id.tv_tab_message, R.id.tv_tab_user)
    /**
     * Filled in onLazyInitView, either newly made or found again after a restore.
     */
    private val fragments = arrayOfNulls<SupportFragment>(3)
    /**
     * Index of the visible tab; the first tab is shown at start.
     */
    private var current = 0

    /**
     * Lazy, so it binds once the view exists.
     */
    private val messageBadge by lazy {
        QBadgeView(_mActivity).bindTarget(view?.findViewById(R.id.tv_tab_message)).apply {
            setBadgeTextSize(10f, true)
        }
    }

    override fun initImmersionBar() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_main, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Whether the first tab exists tells apart a fresh start from a restore.
        val first = findChildFragment(FirstFragment::class.java)
        if (first == null) {
            fragments[0] = FirstFragment.newInstance()
            fragments[1] = SecondFragment.newInstance()
            fragments[2] = UserCenterFragment()
            // All tabs stay added; only the current one is shown.
            val transaction = childFragmentManager.beginTransaction()
            fragments.forEachIndexed { index, fragment ->
                transaction.add(R.id.fl_main_content, fragment!!, fragment.javaClass.name)
                // Only the tab at current stays visible. With current 0, tabs 1 and 2 are added
                // hidden.
                if (index != current) transaction.hide(fragment)
            }
            transaction.commitAllowingStateLoss()
        } else {
            // Restored with the fragment manager: the tabs are already there.
            fragments[0] = first
            // Found by class, so each restored tab lands at the same index it had when created.
            fragments[1] = findChildFragment(SecondFragment::class.java)
            fragments[2] = findChildFragment(UserCenterFragment::class.java)
        }
        view?.let { contentView ->
            tabIds.forEach { contentView.findViewById<TextView>(it).setOnClickListener(this) }
        }
        // Colours the tabs after fragments and listeners are set up.
        refreshTabs()
        registerEvent()
        // Shows the unread count held before any NewMessageEvent arrives.
        onNewMessage(null)
    }

    override fun onClick(v: View) {
        val index = tabIds.indexOf(v.id)
        // indexOf gives -1 for an unknown view. A tap on the tab already shown changes nothing.
        if (index < 0 || index == current) return
        // Show and hide happen in one transaction; current moves only after it is committed.
        childFragmentManager.beginTransaction().show(fragments[index]!!).hide(fragments[current]!!).commitAllowingStateLoss()
        current = index
        // Recolours so the tapped tab is highlighted and the old one greyed.
        refreshTabs()
    }

    private fun refreshTabs() {
        view?.let { contentView ->
            tabIds.forEachIndexed { index, id ->
                contentView.findViewById<TextView>(id).setTextColor(ContextCompat.getColor(_mActivity,
                        if (index == current) R.color.orange else R.color.black_8b))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun startFragment(event: StartFragmentEvent) {
        start(event.fragment)
    }

    /**
     * The messages tab lists the one-to-one conversations, so its badge sums their unread counts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: NewMessageEvent?) {
        // Summed as Long because each unread count is a long. The total is narrowed to Int for the
        // badge.
        var unread = 0L
        for (conversation in TIMManager.getInstance().conversationList) {
            // Only one-to-one conversations count, matching what the messages tab lists.
            if (conversation.type == TIMConversationType.C2C) {
                unread += TIMConversationExt(conversation).unreadMessageNum
            }
        }
        // Two conversations with 3 and 4 unread give a badge of 7.
        messageBadge.setBadgeNumber(unread.toInt())
    }
}
