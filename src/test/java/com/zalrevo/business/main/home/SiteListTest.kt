/*
 * Drives the home screen's site list for three accounts: a designer filtering by status and month,
 * paging through orders created over the network first, and staff whose header labels and chat
 * badges differ. Each test launches MainActivity for an account and takes its list view. It then
 * waits on row text or adapter data before asserting, because rows load asynchronously.
 */
package com.zalrevo.business.main.home

import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import com.tencent.imsdk.*
import com.zalrevo.business.*
import com.zalrevo.business.main.data.PlaceOrderRequest
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.userend.api.OrderService
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.*
import org.junit.Test

/** The site list, its filters, paging and badges. */
class SiteListTest : HomeBase() {

    /**
     * Site rows are told apart from header and filter rows by the group chat label at their end.
     */
    private fun sites(list: View) = rows(list).filter { "群聊" in it }

    /**
     * Blocks until the server answers, so the order exists before any screen loads; only the house
     * number differs between calls.
     */
    private fun newSite(house: String) = RetrofitManager.retrofit.create(OrderService::class.java).postOrder(PlaceOrderRequest().apply {
        phone = "13900000009"; userNickname = "钱先生"; ciId = 2; communityName = "阳光新城"; houseNumber = house
    }).blockingFirst()

    @Test
    fun designerFiltersSites() {
        val list = siteList(launch("13800000001", MainActivity::class.java).get())
        waitRows(list, 3)
        assertEquals(listOf("设计师", "新建工地", "全部时间", "装修中", "阳光花园3栋1单元502"), texts(list).take(5))
        assertEquals(listOf("阳光花园3栋1单元502 李先生 装修中 群聊", "锦绣江南8栋2单元1201 赵女士 装修中 群聊"), sites(list))

        chooseStatus(list, "全部工地")
        // Switching the status filter to all sites adds the finished site as the third row.
        waitUntil("all sites") { sites(list).size == 3 }
        assertEquals("翠湖天地2栋301 孙先生 已完成 群聊", sites(list)[2])

        click(list, R.id.item_text_00)
        click(list, R.id.determine_btn)
        // The month filter shows the current month as yyyy-MM, so the expected text is built from
        // today's date.
        val month = SimpleDateFormat("yyyy-MM").format(Date())
        waitUntil("this month's sites") { sites(list).size == 1 }
        assertEquals(month, text(list, R.id.item_text_00))
        assertTrue(sites(list)[0].startsWith("阳光花园"))

        click(list, R.id.item_text_00)
        click(list, R.id.all_time)
        waitUntil("all months") { sites(list).size == 3 }
        assertEquals("全部时间", text(list, R.id.item_text_00))
    }

    @Test
    fun loadMoreAppendsNextPagesAndRefreshStartsOver() {
        loginAs("13800000001")
        for (i in 1..10) newSite("$i-1")
        val list = siteList(launch("13800000001", MainActivity::class.java).get())
        val recycler = recycler(list)
        fun ids() = (recycler.adapter as ManagerListAdapter).data.map { it.orderId }
        // Scrolling to the last row loads the next page, raising the count from 10 to 12; a
        // further scroll shows the end-of-list row.
        waitUntil("first page") { ids().size == 10 }
        recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
        waitUntil("second page") { ids().size == 12 }
        recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
        waitUntil("end of list") { rows(list).lastOrNull() == "没有更多数据了" }
        val ids = ids()
        assertEquals(12, ids.toSet().size)

        pull(list.findViewById(R.id.refresh_layout))
        waitUntil("refreshed") { !list.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing }
        // A refresh reloads page one in the same order, and paging again gives exactly the earlier
        // twelve ids, so refresh replaces rather than appends.
        assertEquals(ids.take(10), ids().take(10))
        recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
        waitUntil("paged again") { ids().size >= 12 }
        assertEquals(ids, ids())
    }

    @Test
    fun staffSeeTheirLabelsSitesAndGroupBadges() {
        val merchant = siteList(launch("13800000002", MainActivity::class.java).get())
        waitRows(merchant, 1)
        assertEquals(listOf("我是导购", "全部时间"), texts(merchant).take(2))
        assertEquals(View.GONE, view(merchant, R.id.tv_add_project).visibility)
        assertEquals(1, sites(merchant).size)

        val list = siteList(launch("13800000003", MainActivity::class.java).get())
        waitRows(list, 2)
        assertEquals(listOf("工程部", "全部时间", "装修中"), texts(list).take(3))
        // A group message on group 2 from another account should raise the badge on the row at
        // adapter position 1 to one.
        TIMManager.getInstance().deliver("u1003", TIMConversationType.Group, "2", "u1001", "明天水电验收")
        waitUntil("site 2's badge at 1") { (recycler(list).findViewHolderForAdapterPosition(1) as HomeListViewHolder?)?.badge?.badgeNumber == 1 }
    }
}
