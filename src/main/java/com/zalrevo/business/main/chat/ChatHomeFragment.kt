/*
 * Hosts the chat conversation list and puts a notice-count badge on its notice button.
 * onLazyInitView adds the conversation list as a child fragment and attaches the click listeners
 * for search, notice and back. Each time the fragment becomes visible, refreshNumbers fetches the
 * logged-in user's notice count on an IO thread. The count is delivered on the main thread to a
 * badge that is created once and then reused.
 */
package com.zalrevo.business.main.chat

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalrevo.business.R
import com.zalrevo.business.api.MessageService
import com.zalrevo.business.app.BaseFragment
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.request.RetrofitManager
import com.tencent.qcloud.timchat.ui.C2CConversationFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView
import android.support.v4.content.ContextCompat

class ChatHomeFragment : BaseFragment(), View.OnClickListener {
    /**
     * Stays null until the first count arrives; after that the same badge is updated, so the
     * notice view is never bound twice.
     */
    private var badge: Badge? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fgt_chat_home, container, false)
    }

    override fun initImmersionBar() {

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The conversation list fills fl_chat_content as a child fragment; commit() schedules the
        // add rather than running it immediately.
        childFragmentManager.beginTransaction().add(R.id.fl_chat_content, C2CConversationFragment()).commit()
        // Listeners and back-button visibility are set only when the view exists; if it is null,
        // nothing is wired.
        view?.let {
            it.findViewById<TextView>(R.id.execute).setOnClickListener(this)
            it.findViewById<TextView>(R.id.tv_notice).setOnClickListener(this)
            it.findViewById<ImageView>(R.id.back).setOnClickListener(this)
            // The back button is only shown for user type 5
            it.findViewById<ImageView>(R.id.back).visibility =
                    if (UserCache.getInstance().entry.type == 5) View.VISIBLE else View.GONE
        }
    }

    /**
     * Runs on every visibility change, so the count and title refresh after returning from the
     * notice or search screen.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        refreshNumbers()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.execute -> {
                startActivity(Intent(context, ChatSearchActivity::class.java))
            }
            R.id.back -> {
                pop()
            }
            R.id.tv_notice -> {
                startActivity(Intent(context, NoticeActivity::class.java))
            }
        }
    }

    private fun refreshNumbers() {
        requestNoticeCount()
        refreshTitleText()
    }

    private fun requestNoticeCount() {
        // Logged-out users get no request, and any badge keeps its last number.
        if (UserCache.isLogin()) {
            val messageService = RetrofitManager.retrofit.create(MessageService::class.java)
            // The request runs on the IO scheduler and is observed on the main thread, because
            // setNoticeCount touches views.
            messageService.messageCount(UserCache.getInstance().entry.userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ count ->
                        setNoticeCount(count)
                    })
                    {
                        // Errors are ignored
                    }
        }
    }

    private fun setNoticeCount(count: Int) {
        // On the first result, the badge is built on tv_notice with a white background, orange
        // text and a text size of 10.
        if (null == badge) {
            val noticeView = view?.findViewById<TextView>(R.id.tv_notice)
            badge = QBadgeView(_mActivity).bindTarget(noticeView)
            badge?.setBadgeBackgroundColor(Color.WHITE)
            badge?.setBadgeTextColor(ContextCompat.getColor(_mActivity, R.color.orange))
            badge?.setBadgeTextSize(10f,
                    true)
        }
        // Login is checked again because it may have changed while the request was in flight.
        if (UserCache.isLogin()) {
            badge?.setBadgeNumber(count)
        }
    }

    private fun refreshTitleText() {
        // Does nothing if the view or title_text is missing.
        view?.findViewById<TextView>(R.id.title_text)?.let {
            it.text = "消息"
        }
    }
}
