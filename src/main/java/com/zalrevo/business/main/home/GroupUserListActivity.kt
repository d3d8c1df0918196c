/*
 * Shows the contacts linked to an order in a list that can be refreshed by pulling, and lets the
 * user call, delete or rename them. The order ids come from intent extras. contactsList loads the
 * rows, deleteContacts removes one, and putContacts saves each renamed row. The title's right
 * button switches the adapter into edit mode; pressing it again while editing sends one update for
 * each changed name. requestCount is shared by requestConfirm, updateUser and checkOverAndRefresh
 * and counts the replies down, so the screen leaves edit mode and reloads only after the last
 * reply. Requests run on the io scheduler and deliver their results on the main thread.
 */
package com.zalrevo.business.main.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.business.R
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.data.RenovateGroupUser
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.util.TitleHolder
import com.zalrevo.userend.api.OrderService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
class GroupUserListActivity : BaseActivity() {
    /**
     * Read lazily from the intent on first use; a missing extra gives 0.
     */
    private val orderId by lazy { intent.getIntExtra("orderId", 0) }
    private val orderUserId by lazy { intent.getIntExtra("orderUserId", 0) }
    private val adapter = GroupUserAdapter()
    /**
     * The number of rename requests still waiting for a reply; requestConfirm sets it and
     * checkOverAndRefresh lowers it.
     */
    private var requestCount: Int = 0// 正在请求更改接口的数量

    override fun init() {
        setContentView(R.layout.item_with_title_recycler)
        isUseImmersion = false
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "相关联系人")
        titleHolder.rightBtn.setTextColor(ContextCompat.getColor(this, R.color.orange))
        titleHolder.initBtns(R.string.change, View.OnClickListener {
            // Outside edit mode a tap only enters editing and changes the label; inside edit mode
            // a tap submits the edited names.
            if (!adapter.isChange) {
                adapter.setIsChange()
                titleHolder.rightBtn.text = getString(if (adapter.isChange) R.string.over else R.string.change)
            } else {
                requestConfirm()
            }
        })

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))
        adapter.setOnItemChildClickListener { baseQuickAdapter, view, position ->
            when (view.id) {
                R.id.call -> callLinkMan(adapter.getItem(position)!!)
                R.id.delete -> showDeleteDialog(position)
            }
        }

        adapter.orderUserId = orderUserId

        // Pulling down reloads the whole list from the server.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { requestList() }
        requestList()
    }

    /** 打电话 */
    private fun callLinkMan(item: RenovateGroupUser) {
        // With no phone number there is nothing to dial, so the method returns quietly.
        if (item.phone == null) return
        val intent = Intent()
        // ACTION_DIAL opens the dialer with the number filled in, and the user still places the
        // call; if no app handles it, the toast below is shown.
        intent.action = Intent.ACTION_DIAL// 呼叫页面
        intent.data = Uri.parse("tel:${item.phone}")
        try {
            startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showShort("通话失败")
        }
    }

    /** 显示删除的弹出框 */
    private fun showDeleteDialog(position: Int) {
        val item = adapter.getItem(position)
        AlertDialog.Builder(this).setTitle("删除\" ${item?.contactNickname ?: ""}\"")
                .setMessage("确认删除该联系人电话，同时将此人从该工地的装修管理中移出？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ -> deleteLinkMan(item!!) }
                .create()
                .show()
    }

    /** 删除联系人 */
    private fun deleteLinkMan(item: RenovateGroupUser) {
        showProgress(null)
        val orderService = RetrofitManager.getRetrofit().create(OrderService::class.java)
        // The contact was captured when the dialog opened. A reload in between may move or drop
        // its row, so on success the row is looked up again by docId.
        orderService.deleteContacts(UserCache.getInstance().entry.userId, item.docId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dismissProgress()
                    // indexOfFirst gives -1 when the row is already gone, and in that case nothing
                    // is removed.
                    adapter.data.indexOfFirst { it.docId == item.docId }.let { if (it >= 0) adapter.remove(it) }
                }, Consumer {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    /** 查询联系人列表 */
    private fun requestList() {
        // The spinner is turned on here, and both the success and the error path turn it off.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        val orderService = RetrofitManager.getRetrofit().create(OrderService::class.java)
        orderService.contactsList(UserCache.getInstance().entry.userId, orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    // Replaces every row with the server's list.
                    adapter.setNewData(it)
                }, Consumer {
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    NetworkError.error(this, it)
                })
    }

    /** 点击"完成"请求接口 */
    private fun requestConfirm() {
        // Reset before counting, so a count left over from an earlier round does not carry over.
        requestCount = 0
        adapter.data.forEach {user ->
            if (TextUtils.isEmpty(user.newName) || user.newName == user.contactNickname) return@forEach
            // Replies are delivered on the main thread, and this loop also runs there, so no reply
            // can lower the count until the loop has finished counting.
            requestCount++
            updateUser(user)
        }

        // Nothing changed, so the screen leaves edit mode at once without any request or reload.
        if (requestCount == 0) {
            adapter.setIsChange()
            titleHolder.rightBtn.text = getString(if (adapter.isChange) R.string.over else R.string.change)
        }
    }

    /** 修改联系人信息 */
    private fun updateUser(item: RenovateGroupUser) {
        showProgress(null)
        val orderService = RetrofitManager.getRetrofit().create(OrderService::class.java)
        // The request body holds only the new nickname and the existing phone number.
        val user = RenovateGroupUser().apply {
            contactNickname = item.newName
            phone = item.phone
        }
        orderService.putContacts(UserCache.getInstance().entry.userId, item.docId, user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dismissProgress()
                    checkOverAndRefresh()
                }, Consumer {
                    dismissProgress()
                    NetworkError.error(this, it)
                    // A failed request also counts down, so one error does not leave the screen
                    // stuck in edit mode; the reload then shows what the server actually holds.
                    checkOverAndRefresh()
                })
    }

    /** 检查修改是否完成，是的话退出修改模式，刷新列表展示信息 */
    private fun checkOverAndRefresh() {
        // For 3 renames the count goes 3 to 2 to 1 to 0 as the replies arrive, and only at 0 does
        // the screen leave edit mode and reload.
        requestCount--
        if (requestCount <= 0) {
            adapter.setIsChange()
            titleHolder.rightBtn.text = getString(if (adapter.isChange) R.string.over else R.string.change)
            requestList()// 重新请求列表
        }
    }
}
