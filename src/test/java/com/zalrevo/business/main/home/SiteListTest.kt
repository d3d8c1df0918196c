package com.zalrevo.business.main.home

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.TextView
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.zalrevo.business.R
import com.zalrevo.business.main.cache.ChatUserCache
import com.zalrevo.business.main.data.PlaceOrderRequest
import com.zalrevo.business.main.home.designer.DesignerActivity
import com.zalrevo.business.main.home.designer.PlaceOrderActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.userend.api.OrderService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

/** Job 8: the site list, its filters, paging, badges and entries. */
class SiteListTest : SiteTest() {

    private fun sites(list: View) = rows(list).filter { "群聊" in it }

    private fun newSite(house: String) = RetrofitManager.retrofit.create(OrderService::class.java).postOrder(PlaceOrderRequest().apply {
        phone = "13900000009"; userNickname = "钱先生"; ciId = 2; communityName = "阳光新城"; houseNumber = house
    }).blockingFirst()

    @Test
    fun designerFiltersSitesAndOpensEntries() {
        val main = openMain("13800000001")
        val list = list(main)
        waitRows(list, 3)
        println("site list shows: ${rows(list)}; bar: ${texts(list).take(5)}")
        assertEquals(listOf("设计师", "新建工地", "全部时间", "装修中", "阳光花园3栋1单元502"), texts(list).take(5))
        assertEquals(listOf("阳光花园3栋1单元502 李先生 装修中 群聊", "锦绣江南8栋2单元1201 赵女士 装修中 群聊"), sites(list))

        chooseStatus(list, "全部工地")
        waitUntil("all sites") { sites(list).size == 3 }
        assertEquals("翠湖天地2栋301 孙先生 已完成 群聊", sites(list)[2])

        list.findViewById<View>(R.id.item_text_00).performClick()
        list.findViewById<View>(R.id.determine_btn).performClick()
        val month = SimpleDateFormat("yyyy-MM").format(Date())
        waitUntil("this month's sites") { sites(list).size == 1 }
        println("month $month shows: ${rows(list)}")
        assertEquals(month, list.findViewById<TextView>(R.id.item_text_00).text.toString())
        assertTrue(sites(list)[0].startsWith("阳光花园"))

        list.findViewById<View>(R.id.item_text_00).performClick()
        list.findViewById<View>(R.id.all_time).performClick()
        waitUntil("all months") { sites(list).size == 3 }
        assertEquals("全部时间", list.findViewById<TextView>(R.id.item_text_00).text.toString())

        list.findViewById<View>(R.id.tv_user_info).performClick()
        assertEquals(DesignerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        list.findViewById<View>(R.id.tv_add_project).performClick()
        val placeOrder = shadowOf(main).nextStartedActivityForResult
        assertEquals(PlaceOrderActivity::class.java.name, placeOrder.intent.component!!.className)
        newSite("1栋101")
        shadowOf(main).receiveResult(placeOrder.intent, Activity.RESULT_OK, null)
        waitUntil("new site listed") { (recycler(list).adapter as ManagerListAdapter).data.size == 4 }
        println("after a new site: ${sites(list)}")
        assertEquals("阳光新城1栋101 钱先生 装修中 群聊", sites(list)[0])
    }

    @Test
    fun loadMoreAppendsNextPagesAndRefreshStartsOver() {
        loginAs("13800000001")
        for (i in 1..10) newSite("$i-1")
        val main = openMain("13800000001")
        val list = list(main)
        val recycler = recycler(list)
        fun ids() = (recycler.adapter as ManagerListAdapter).data.map { it.orderId }
        waitUntil("first page") { ids().size == 10 }
        recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
        waitUntil("second page") { ids().size == 12 }
        recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
        waitUntil("end of list") { rows(list).lastOrNull() == "没有更多数据了" }
        val ids = ids()
        assertEquals(12, ids.toSet().size)

        pull(list.findViewById(R.id.refresh_layout))
        waitUntil("refreshed") { !list.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing }
        assertEquals(ids.take(10), ids().take(10))
        recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
        waitUntil("paged again") { ids().size >= 12 }
        assertEquals(ids, ids())
    }

    @Test
    fun staffSeeTheirLabelsSitesAndGroupBadges() {
        val merchant = list(openMain("13800000002"))
        waitRows(merchant, 1)
        assertEquals(listOf("我是导购", "全部时间"), texts(merchant).take(2))
        assertEquals(View.GONE, merchant.findViewById<View>(R.id.tv_add_project).visibility)
        assertEquals(1, sites(merchant).size)

        val main = openMain("13800000003")
        val list = list(main)
        waitRows(list, 2)
        assertEquals(listOf("工程部", "全部时间", "装修中"), texts(list).take(3))
        val before = unread("2")
        TIMManager.getInstance().deliver(ChatUserCache.getInstance().loginUser.chatAccount, TIMConversationType.Group, "2", "u1001", "明天水电验收")
        waitUntil("site 2's badge at ${before + 1}") { (recycler(list).findViewHolderForAdapterPosition(1) as HomeListViewHolder?)?.badge?.badgeNumber == before + 1 }
    }
}
