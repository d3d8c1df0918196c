package com.zalrevo.business.main.home

import android.annotation.SuppressLint
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.zalrevo.business.R
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.RenovateProgressCache
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.util.TitleHolder
import com.zalrevo.userend.api.OrderService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * All progress items of the order in the "orderId" extra, newest first. Items shown before are
 * marked read, and this showing is remembered for the next one.
 */
@SuppressLint("CheckResult")
class ManagerStateActivity : BaseActivity() {

    private val orderId by lazy { intent.getIntExtra("orderId", 0) }
    private val adapter = ManagerStateAdapter(R.layout.item_manager_starte)

    override fun init() {
        setContentView(R.layout.item_with_title_recycler)
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "装修进度")
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(findViewById(R.id.recycler))
        adapter.setEmptyView(R.layout.item_manager_starte_empty)
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { requestList() }
        requestList()
    }

    private fun requestList() {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        RetrofitManager.retrofit.create(OrderService::class.java)
                .projectProgressList(UserCache.getInstance().entry.userId, orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    val cache = RenovateProgressCache.getInstance()
                    cache.getList()
                    adapter.setNewData(cache.updateReadList(it.sortedByDescending { progress -> progress.operTime }))
                    cache.setList(it)
                }, {
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    NetworkError.error(this, it)
                })
    }
}
