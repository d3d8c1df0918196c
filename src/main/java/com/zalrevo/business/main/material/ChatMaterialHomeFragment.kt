/*
 * Shows a messaging home with an embedded conversation list, a notice entry and a new-order
 * banner, each with a badge. Each time the fragment becomes visible, it fetches the notice count
 * once and starts polling the new-order count every five seconds. Taps open NoticeActivity or post
 * a StartFragmentEvent over EventBus carrying a consult or link-list fragment. Both badges are
 * created on their first count and reused after that. requestCount tags each polling chain so that
 * only the newest chain keeps running.
 */
package com.zalrevo.business.main.material

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalrevo.business.R
import com.zalrevo.business.api.MessageService
import com.zalrevo.business.app.BaseFragment
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.chat.NoticeActivity
import com.zalrevo.business.main.eventbus.StartFragmentEvent
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.main.server.consult.ConsultFragment
import com.zalrevo.business.main.server.link.LinkListFragment
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.NullToastException
import com.tencent.qcloud.timchat.ui.C2CConversationFragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class ChatMaterialHomeFragment : BaseFragment(), View.OnClickListener {
    private var noticeBadge: Badge? = null
    private var orderBadge: Badge? = null
    /**
     * Generation counter for new-order polling. Each requestNewOrderCount call increments it, and
     * any chain whose captured value no longer matches stops at its next five-second check.
     */
    private var requestCount = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fgt_material_chat_home, container, false)
    }

    override fun initImmersionBar() {
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Embeds the C2C conversation list in fl_chat_content when lazy init runs.
        childFragmentManager.beginTransaction().add(R.id.fl_chat_content, C2CConversationFragment()).commit()

        // When the view is null, no click listeners are wired.
        val view = view
        if (null != view) {
            view.findViewById<TextView>(R.id.execute).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.execute).setOnClickListener(this)
            view.findViewById<TextView>(R.id.tv_notice).setOnClickListener(this)
            view.findViewById<ConstraintLayout>(R.id.cl_new_order).setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_notice -> startActivity(Intent(context, NoticeActivity::class.java))
            R.id.cl_new_order -> EventBus.getDefault().post(StartFragmentEvent(ConsultFragment()))
            R.id.execute -> EventBus.getDefault().post(StartFragmentEvent(LinkListFragment()))
        }
    }

    /**
     * Runs on every return to visibility. It refreshes the notice count and title, then starts a
     * new polling chain. Because that call bumps requestCount, any earlier chain ends.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        refreshNumbers()
        requestNewOrderCount()
    }

    private fun refreshNumbers() {
        requestNoticeCount()
        refreshTitleText()
    }

    /**
     * Only logged-in users make this request. The service is created on each call from the shared
     * Retrofit instance, and the result arrives on the main thread.
     */
    private fun requestNoticeCount() {
        if (UserCache.isLogin()) {
            val messageService = RetrofitManager.retrofit.create(MessageService::class.java)
            messageService
                    .messageCount(UserCache.getInstance().getEntry().userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        setNoticeCount(it)
                    }, {
                        // errors are ignored; the badge keeps its last value
                    })
        }
    }

    private fun setNoticeCount(count: Int) {
        // The badge is bound to tv_notice once, styled white with orange text, and reused on later
        // counts.
        if (null == noticeBadge) {
            noticeBadge = QBadgeView(_mActivity)
                    .bindTarget(view?.findViewById<TextView>(R.id.tv_notice))
            noticeBadge?.setBadgeBackgroundColor(Color.WHITE)
            noticeBadge?.setBadgeTextColor(ContextCompat.getColor(_mActivity, R.color.orange))
            noticeBadge?.setBadgeTextSize(10f, true)
        }
        // Login is checked again here, so if the user logs out before the response arrives, the
        // badge keeps its last number.
        if (UserCache.isLogin()) {
            noticeBadge?.setBadgeNumber(count)
        }
    }

    private fun requestNewOrderCount() {
        ++requestCount
        // Snapshot of this chain's generation. For example, after the fragment becomes visible
        // twice, requestCount is 2. The first chain holds 1, so it errors out on its next tick.
        val tmpCount = requestCount
        val entry = UserCache.getInstance().getEntry()
        val messageSerivce = RetrofitManager.retrofit.create(MessageService::class.java)
        // polls every 5 seconds while visible and until a newer request supersedes this one
        messageSerivce.letterCount(
                entry.userId,
                entry.belongToInfo?.companyId ?: 0,
                userType = 2,
                status = null)
                .repeatWhen {
                    // repeatWhen resubscribes five seconds after each completed request. Returning
                    // an error instead ends the whole chain, and that error reaches the error
                    // callback below, which is NetworkError.error.
                    it.delay(5, TimeUnit.SECONDS).flatMap {
                        if (!isSupportVisible) {
                            return@flatMap Observable.error<Int>(NullToastException())
                        }
                        if (requestCount != tmpCount) {
                            return@flatMap Observable.error<Int>(NullToastException())
                        }
                        Observable.just(0)
                    }
                }
                .retryWhen {
                    // After a failed request, the same five-second delay and the same visibility
                    // and generation checks apply. Failures therefore keep polling while this
                    // chain is current and the fragment is visible.
                    it.delay(5, TimeUnit.SECONDS).flatMap {
                        if (!isSupportVisible) {
                            return@flatMap Observable.error<Int>(NullToastException())
                        }
                        if (requestCount != tmpCount) {
                            return@flatMap Observable.error<Int>(NullToastException())
                        }
                        Observable.just(0)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // A null count is shown as 0.
                            setNewOrderCount(it ?: 0)
                        },
                        {
                            NetworkError.error(_mActivity, it)
                        })
    }

    private fun setNewOrderCount(count: Int) {
        // The order badge is bound to v_badge once and reused on later counts.
        if (null == orderBadge) {
            orderBadge = QBadgeView(_mActivity)
                    .bindTarget(view?.findViewById<View>(R.id.v_badge))
            orderBadge?.setBadgeBackgroundColor(ContextCompat.getColor(_mActivity, R.color.orange))
            orderBadge?.setBadgeTextSize(10f, true)
        }
        orderBadge?.setBadgeNumber(count)
        // The banner shows only for positive counts. For example, 0 hides cl_new_order, while 3
        // shows it with a badge of 3.
        view?.findViewById<ConstraintLayout>(R.id.cl_new_order)?.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    private fun refreshTitleText() {
        // The title is reset on every visibility refresh.
        view?.findViewById<TextView>(R.id.title_text)?.setText("消息")
    }
}
