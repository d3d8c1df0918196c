/*
 * Shows the user's notices in a pull-to-refresh list and lets the user accept or reject the
 * notices that need an answer. Loading goes through requestList, which on success also asks the
 * server to reset the message count. Answering goes through refreshNotice, which opens a dialog,
 * and updateNoticeStatus, which sends the answer. It then either reloads the list or, for an
 * accepted type-5 notice, resets the cached user type and restarts at AuthenticationActivity.
 */
package com.zalrevo.business.main.chat

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import com.blankj.utilcode.util.ActivityUtils
import com.zalrevo.business.R
import com.zalrevo.business.api.MessageService
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.data.Notice
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * <pre>
 *     desc   : 通知列表
 * </pre>
 */
@SuppressLint("CheckResult")
class NoticeActivity : BaseActivity() {

    private val adapter = NoticeAdapter()

    override fun init() {
        // Set before super.init(); initAction looks up recycler and refresh_layout in this layout.
        setContentView(R.layout.item_with_title_recycler)
        super.init()
    }

    override fun initAction() {
        TitleHolder.initSimpleTitle(this, "通知")
        findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(this@NoticeActivity)
        }
        adapter.bindToRecyclerView(findViewById(R.id.recycler))
        adapter.setOnItemClickListener { _, _, position ->
            val notice = adapter.getItem(position)!!
            refreshNotice(notice)
        }
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).apply {
            setOnRefreshListener { requestList() }
            // The spinner shows for the first load; requestList turns it off on both success and
            // failure.
            isRefreshing = true
        }
        requestList()
    }

    private fun refreshNotice(notice: Notice) {
        // Only unanswered notices (status 0) with notifyType above 1 open a dialog; every other
        // click does nothing.
        if (notice.notifyStatus != 0) return
        if (notice.notifyType > 1) {
            AlertDialog.Builder(this)
                    .setTitle(notice.notifyTitle ?: "")
                    .setMessage(Html.fromHtml(notice.notifyContent ?: ""))
                    .setNegativeButton("拒绝") { _, _ ->
                        updateNoticeStatus(notice, false)
                    }
                    .setPositiveButton("同意") { _, _ ->
                        updateNoticeStatus(notice, true)
                    }
                    .show()
        }
    }

    private fun updateNoticeStatus(notice: Notice, agree: Boolean) {
        showProgress(null)
        RetrofitManager.retrofit
                .create(MessageService::class.java)
                .updateMessage(notice.nmId, Notice().apply {
                    nmId = notice.nmId
                    notifyStatus = if (agree) 1 else 2
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // An accepted type-5 notice sets the cached user type to 0, saves it and
                    // clears the activity stack before opening AuthenticationActivity. Any other
                    // answer just reloads the list so the new status shows.
                    if (notice.notifyType == 5 && agree) {
                        UserCache.getInstance().entry.apply {
                            type = 0
                        }
                        UserCache.getInstance().saveEntry()
                        ActivityUtils.finishAllActivities()
                        startActivity(Intent(this, AuthenticationActivity::class.java))
                    } else {
                        requestList()
                    }
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }
    
    private fun requestList() {
        RetrofitManager.retrofit.create(MessageService::class.java)
                .messageList(UserCache.getInstance().entry.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    adapter.setNewData(it)
                    // The count is reset only after the list loads, so a failed load leaves it
                    // unchanged.
                    resetMessageCount()
                }, {
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    NetworkError.error(this, it)
                })
    }

    private fun resetMessageCount() {
        RetrofitManager.retrofit.create(MessageService::class.java)
                .resetMessageCount(UserCache.getInstance().entry.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {
                })
    }
}
