/*
 * Shows a paged list of renovation orders for the logged-in user, filtered by a month picker and a
 * site-status sort menu, and tracks group chats that have new activity. Requests go through
 * OrderService on the io scheduler and return on the main thread, where pageNo decides whether the
 * result replaces or extends the adapter data. Pull-to-refresh, filter changes and a successful
 * return from the order-placing screen each reset pageNo to 1 before requesting. The
 * SelectViewInterface callbacks feed the filter panels. EventBus new-message events build up a set
 * of group conversations, which is passed to the adapter whenever the fragment is visible.
 */
package com.zalrevo.business.main.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.util.DiffUtil
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.zalrevo.business.R
import com.zalrevo.business.app.BaseFragment
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.data.RenovateOrder
import com.zalrevo.business.main.eventbus.NewMessageEvent
import com.zalrevo.business.main.home.designer.DesignerActivity
import com.zalrevo.business.main.home.designer.PlaceOrderActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.weiget.select.SelectItemView
import com.zalrevo.business.weiget.select.SelectSimpleData
import com.zalrevo.business.weiget.select.SelectViewInterface
import com.zalrevo.userend.api.OrderService
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMMessage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment holding list, filter and chat state; the lint suppression covers the locale-less month
 * formatter below.
 */
@SuppressLint("SimpleDateFormat")
class HomeMangerListFragment : BaseFragment(), View.OnClickListener, SelectViewInterface {

    /**
     * Message list from the latest NewMessageEvent, replaced on each event and read only by
     * diffCallback.
     */
    private var newMessageList: List<TIMMessage>? = null
    private var adapter: ManagerListAdapter? = null
    /**
     * Month filter sent with each request as yyyy-MM text; null means no month filter, and the
     * month label then shows 全部时间.
     */
    private var timeData: String? = null
    /**
     * Created each time initTimePickerView runs; the confirm button asks it to return its picked
     * date.
     */
    private var timeView: TimePickerView? = null
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM")
    /**
     * Next page to request, starting at 1; it moves forward only after a non-empty response.
     */
    private var pageNo = 1
    /**
     * Sort value sent with each request; the default 2 matches the first entry of sortList, and
     * refreshViewData overwrites it from the selected tag.
     */
    private var sort = 2

    /**
     * Built on first access with the fragment's view at that moment, so it must not be touched
     * before the view exists.
     */
    private val selectView by lazy { SelectItemView(this, _mActivity, view) }

    /**
     * Tags are parsed with toInt in refreshViewData, so each must stay a plain integer string.
     */
    private val sortList = arrayListOf(SelectSimpleData("装修中", "2"),
            SelectSimpleData("已完成", "3"),
            SelectSimpleData("全部工地", "4"))

    /**
     * Group conversations seen in new-message events, at most one per peer, handed to the
     * adapter's notifyChatChange.
     */
    private var newConversationList = arrayListOf<TIMConversation>()

    override fun initImmersionBar() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fgt_home_manager_list, container, false)
    }

    /**
     * Wires the list, load-more and refresh hooks, then shows the spinner and fires the first
     * page-1 request before setting up the filter menu, role labels and event registration.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        view?.run {
            findViewById<RecyclerView>(R.id.recycler)!!.layoutManager = LinearLayoutManager(activity)
            adapter = ManagerListAdapter()
            adapter?.bindToRecyclerView(findViewById(R.id.recycler))
            adapter?.setOnLoadMoreListener({ requestList() }, findViewById(R.id.recycler))

            adapter?.setOnItemClickListener { _, _, position ->
                try {
                    startToHome(adapter?.getItem(position))
                } catch (e: Exception) {
                }
            }

            // Refresh restarts at page 1 so the response replaces the list instead of appending to
            // it.
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
                pageNo = 1
                requestList()
            }

            findViewById<TextView>(R.id.tv_user_info).setOnClickListener(this@HomeMangerListFragment)

            findViewById<TextView>(R.id.tv_add_project).setOnClickListener(this@HomeMangerListFragment)

            findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
            requestList()

            selectView.initView()

            refreshUserTypeInfo(this)

            registerEvent()
        }
    }

    /**
     * Types 2, 3 and 4 set the role label; only type 2 shows the add-project button, and any other
     * type leaves both views as the layout defines them.
     */
    private fun refreshUserTypeInfo(contentView: View) {
        when (UserCache.getInstance().entry.type) {
            2 -> {
                contentView.findViewById<TextView>(R.id.tv_user_info).text = "设计师"
                contentView.findViewById<TextView>(R.id.tv_add_project).visibility = View.VISIBLE
            }

            3 -> {
                contentView.findViewById<TextView>(R.id.tv_user_info).text = "我是导购"
                contentView.findViewById<TextView>(R.id.tv_add_project).visibility = View.GONE
            }

            4 -> {
                contentView.findViewById<TextView>(R.id.tv_user_info).text = "工程部"
                contentView.findViewById<TextView>(R.id.tv_add_project).visibility = View.GONE
            }
        }
    }

    /**
     * Builds a month picker inside the filter panel's content frame and shows it at once;
     * refreshContentView calls it for every panel except the sort list.
     */
    private fun initTimePickerView() {
        val options = PickerOptions(2)
        options.context = _mActivity
        options.isDialog = false
        // Only the first two of the six type flags are on, matching the yyyy-MM format used when a
        // date is picked.
        options.type = booleanArrayOf(true, true, false, false, false, false)
        //起始时间
        val startDate = Calendar.getInstance()
        // Calendar is lenient, so month 1 with day 0 rolls back to January 31 2017 as the earliest
        // date; the end date is the current time.
        startDate.set(2017, 1, 0)
        //结束时间
        val endDate = Calendar.getInstance()
        options.startDate = startDate
        options.endDate = endDate

        options.date = Calendar.getInstance()
        options.decorView = view!!.findViewById<FrameLayout>(R.id.item_content_00)
        options.layoutRes = R.layout.item_select_time
        options.customListener = object : CustomListener {
            override fun customLayout(choiceView: View) {
                choiceView.apply {
                    findViewById<View>(R.id.cancel_btn).setOnClickListener { selectView.animatedView(false) }

                    // returnData hands the current wheel date to the timeSelectListener below,
                    // which applies it as the month filter.
                    findViewById<View>(R.id.determine_btn).setOnClickListener {
                        selectView.animatedView(false)
                        timeView?.returnData()
                    }

                    // Passing null clears the month filter, resets to page 1 and reloads.
                    findViewById<View>(R.id.all_time).setOnClickListener {
                        selectView.animatedView(false)
                        refreshViewData(0, null)
                    }
                }
            }
        }

        options.timeSelectListener = object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                selectView.animatedView(false)
                refreshViewData(0, simpleDateFormat.format(date))
            }
        }
        timeView = TimePickerView(options)
        timeView?.show(false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_user_info -> startActivity(Intent(_mActivity, DesignerActivity::class.java))

            // Request code 10 is matched in onActivityResult to reload once a new order is placed.
            R.id.tv_add_project -> startActivityForResult(Intent(_mActivity, PlaceOrderActivity::class.java), 10)
        }
    }

    /**
     * Fetches one page for the current user, type, month, sort and pageNo. On page 1 the result
     * replaces the adapter data; on later pages an empty result ends load-more and a non-empty one
     * is appended. For example, after page 1 returns items pageNo is 2, load-more appends page 2
     * and moves to 3, and an empty page 3 ends loading with pageNo left at 3.
     */
    private fun requestList() {
        RetrofitManager.getRetrofit().create(OrderService::class.java)
                .orderList(UserCache.getInstance().entry.userId,
                        UserCache.getInstance().entry.type,
                        timeData, sort, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Goes through view?.run because the response can arrive after the view is
                    // destroyed.
                    view?.run { findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false }

                    if (pageNo > 1) {
                        if (it.isNullOrEmpty()) {
                            adapter?.loadMoreEnd()
                        } else {
                            adapter?.loadMoreComplete()
                            adapter?.addData(it)
                        }
                    } else {
                        adapter?.setNewData(it)
                    }

                    if (!it.isNullOrEmpty()) {
                        pageNo++
                    }
                }, {
                    view?.run {
                        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
                    }
                    // Only a load-more request has a pending load-more state to fail; a page-1
                    // failure just stops the spinner.
                    if (pageNo > 1) {
                        adapter?.loadMoreFail()
                    }

                    NetworkError.error(_mActivity, it)
                })
    }

    private fun startToHome(order: RenovateOrder?) {
        // A missing order opens the detail screen with id 0.
        start(HomeManagerFragment.newInstance(order?.orderId ?: 0))
    }

    /**
     * Only the sort panel (index 1) has static data; the month panel builds its own picker.
     */
    override fun getContentViewData(index: Int): Any? {
        return if (index == 1) sortList else null
    }

    override fun refreshContentView(contentView: View?, index: Int, data: Any?) {
        if (index == 1) {
            selectView.refreshContentView(contentView as RecyclerView, index, data as List<Any>)
        } else {
            initTimePickerView()
        }
    }

    override fun requestContentViewData(viewIndex: Int) {}

    /**
     * Index 0 carries the month text or null. For every index the sort is reread from the menu's
     * slot 1, so choosing 已完成 gives tag "3" and sort 3, and the list reloads from page 1.
     */
    override fun refreshViewData(index: Int, data: Any?) {
        when (index) {
            0 -> {
                timeData = data as String?
                view?.findViewById<TextView>(R.id.item_text_00)?.text = timeData ?: "全部时间"
            }
        }
        selectView.selectItemDataList[1]?.let {
            sort = (it as SelectSimpleData).requestTag.toInt()
        }

        pageNo = 1
        requestList()
    }

    /**
     * onNewMessage notifies the adapter only while the fragment is visible, so conversations
     * gathered while hidden are passed on here.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        adapter?.notifyChatChange(newConversationList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10 -> if (resultCode == Activity.RESULT_OK) {
                pageNo = 1
                requestList()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: NewMessageEvent) {
        // A null event list is treated as empty.
        val newList = (event.list ?: mutableListOf()).map { it.conversation }
        // Only group conversations are tracked, each peer of this event once. A group already
        // tracked under the same peer is dropped below, so newConversationList never gets a second
        // entry for a peer. The list only grows.
        val newGroups = newList.filter { it.type == TIMConversationType.Group }.distinctBy { it.peer }.toMutableList()

        // drop group conversations that are already tracked
        val iterator = newGroups.iterator()
        while (iterator.hasNext()) {
            val conversation = iterator.next()
            for (history in newConversationList) {
                if (conversation.peer == history.peer) {
                    iterator.remove()
                    break
                }
            }
        }
        newConversationList.addAll(newGroups)
        // Kept as received, null included, for diffCallback.
        this.newMessageList = event.list
        if (isSupportVisible && (adapter != null)) {
            adapter?.notifyChatChange(newConversationList)
        }
    }

    /**
     * Both list sizes are the adapter's current item count, and contents always match. An item
     * counts as the same when any group message in newMessageList has a sender equal to the order
     * id as text, or when there is no order at that old position; newItemPosition is ignored.
     */
    private val diffCallback = object : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val order = adapter?.getItem(oldItemPosition) ?: return true
            newMessageList?.let {
                for (item in it) {
                    if ((item.conversation.type == TIMConversationType.Group) && (item.sender == order.orderId.toString())) {
                        return true
                    }
                }
            }

            return false
        }

        override fun getOldListSize() = adapter?.itemCount ?: 0

        override fun getNewListSize() = adapter?.itemCount ?: 0

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = true

    }
}
