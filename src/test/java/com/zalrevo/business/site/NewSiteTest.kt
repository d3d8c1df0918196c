/*
 * Tests PlaceOrderActivity, where a designer invites a customer to a new site. It covers the form,
 * the community search popup and its paging, the project type menu, the photo grid (capped at
 * nine), the order of validation toasts, server rejection, compression failure and recreation
 * after a failed post. newOrder logs in and builds the screen with an empty Intent, so no caller
 * receives its result. The main flow instead opens it from the site list and passes its result
 * back to MainActivity by hand so the list reloads.
 */
package com.zalrevo.business.site

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.*
import com.zalrevo.business.*
import com.zalrevo.business.main.data.Community
import com.zalrevo.business.main.home.designer.PlaceOrderActivity
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** A designer opens a new site. */
class NewSiteTest : SiteBase() {

    /** Opens the project type menu and taps its item at [index] (半包, 全包, 整装). */
    private fun Activity.chooseType(index: Int) {
        // Captures the current popup so the wait below only passes once a different popup is
        // showing; the community popup may still be the latest one.
        val before = popup()
        click(this, R.id.tv_project_type)
        waitUntil("menu") { popup() !== before && popup().isShowing }
        val menu = popup().contentView as ListView
        // Passing the item's own view to performItemClick fires the ListView's OnItemClickListener
        // as a tap would.
        menu.performItemClick(menu.adapter.getView(index, null, menu), index, index.toLong())
    }

    // The search results are Community objects; only their cellName is compared.
    private fun names(rv: RecyclerView) = data(rv).map { (it as Community).cellName }

    private fun newOrder() = loginAs("13800000001").let { Robolectric.buildActivity(PlaceOrderActivity::class.java, Intent()).setup().get() }

    @Test
    fun designerOpensNewSite() {
        val main = launch("13800000001", MainActivity::class.java).get()
        click(siteList(main), R.id.tv_add_project)
        with(next(PlaceOrderActivity::class.java).get()) {
            assertEquals("新建工地 确认邀请", text(this, R.id.title, R.id.right_btn))
            type(this, R.id.et_user_phone, "13900000088")
            type(this, R.id.et_user_name, "钱先生")
            // Picks the second result of the "阳光" search.
            chooseCommunity("阳光", 1)
            // Once a community is chosen, the search box holds its name and the popup is closed.
            assertEquals("阳光新城" to false, text(this, R.id.et_search) to popup().isShowing)
            type(this, R.id.et_house_number, "5栋802")
            type(this, R.id.et_house_area, "110")
            type(this, R.id.et_project_money, "120000")
            chooseType(1)
            assertEquals("全包", text(this, R.id.tv_project_type))
            val grid = recycler(this, R.id.rv_effect_drawing)
            click(row(grid, 0))
            pick(100, picture(Color.GREEN))
            // One photo plus the add tile.
            assertEquals(2, data(grid).size)
            // eight more fill the grid: nine photos, no add tile
            click(row(grid, 1))
            pick(100, *Array(8) { picture(Color.GREEN) })
            // A size of 9 rather than 10 shows the add tile is gone once the grid is full.
            assertEquals(9, data(grid).size)
            click(this, R.id.right_btn)
            waitUntil("order posted") { isFinishing }
            assertEquals("邀请已发起" to Activity.RESULT_OK, toast() to shadowOf(this).resultCode)
            // the site list reloads on the result; the new site comes first, with its photos
            shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        }
        val sites = recycler(siteList(main))
        waitUntil("list reloaded") { data(sites).size == 3 }
        // The first three texts of the new row are the address (community plus house number), the
        // customer and the status.
        assertEquals(listOf("阳光新城5栋802", "钱先生", "装修中"), texts(row(sites, 0)).take(3))
        val site = openSite(main, 0)
        // All nine picked photos were uploaded with the order.
        waitUntil("site photos") { data(site.findViewById(R.id.ry_home_photo)).size == 9 }
    }

    @Test
    fun everyCheckHasItsToastThenTheServerRules() = with(newOrder()) {
        // Each toast names the one field its mend fixes. Typing "0" for the area still gives
        // "请填住宅面积", so zero counts as empty, and "88" then passes.
        checks("请填写11位手机号码" to { type(this, R.id.et_user_phone, "139000000881") }, // 12 digits: passes here, not at the server
                "请填写客户称呼" to { type(this, R.id.et_user_name, "钱先生") },
                "请填写真实小区" to { type(this, R.id.et_search, "阳光") },
                "请搜索后选择小区" to { chooseCommunity("阳光", 0); type(this, R.id.et_search, "阳光花园2") },
                "小区名称有变化，请重新选择小区" to { type(this, R.id.et_search, "阳光花园") },
                "请填写户号" to { type(this, R.id.et_house_number, "1栋101"); type(this, R.id.et_house_area, "0") },
                "请填住宅面积" to { type(this, R.id.et_house_area, "88") },
                "请填工程造价" to { type(this, R.id.et_project_money, "50000") },
                "请填选择工程类型" to { chooseType(0) })
        // Every local check now passes, so the order is posted and the server rejects the 12-digit
        // phone.
        click(this, R.id.right_btn)
        waitUntil("server answer") { toast() == "请输入正确的手机号" }
        assertFalse(isFinishing)
        // a photo whose compression fails: the error, the progress gone; removed again
        click(row(recycler(this, R.id.rv_effect_drawing), 0))
        pick(100, picture(Color.GREEN))
        // A plain file at cache/luban makes compression fail, as the awaited toast shows.
        File(cacheDir, "luban").createNewFile()
        click(this, R.id.right_btn)
        waitUntil("compression failed") { toast() == "网络连接失败，请检查网络" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Deleting the photo leaves a form without photos.
        click(row(recycler(this, R.id.rv_effect_drawing), 0), R.id.delete)
        // without photos the order goes straight out
        type(this, R.id.et_user_phone, "13900000088")
        click(this, R.id.right_btn)
        waitUntil("order posted") { isFinishing }
        assertEquals("邀请已发起", toast())
    }

    @Test
    fun rotationAfterTheUploadSendsNoSecondOrder() {
        // Keeps the ActivityController, because recreate is called on it below.
        val order = loginAs("13800000001").let { Robolectric.buildActivity(PlaceOrderActivity::class.java, Intent()).setup() }
        with(order.get()) {
            type(this, R.id.et_user_phone, "139000000881") // 12 digits: the server refuses it
            type(this, R.id.et_user_name, "钱先生")
            chooseCommunity("阳光", 0)
            type(this, R.id.et_house_number, "1栋101")
            type(this, R.id.et_house_area, "88")
            type(this, R.id.et_project_money, "50000")
            chooseType(0)
            // One photo makes the post go through the upload step first.
            click(row(recycler(this, R.id.rv_effect_drawing), 0))
            pick(100, picture(Color.GREEN))
            click(this, R.id.right_btn)
            waitUntil("server answer") { toast() == "请输入正确的手机号" }
        }
        // Clears the toasts recorded so far, so a toast seen later must come from after the
        // recreate.
        ShadowToast.reset()
        // Destroys and rebuilds the activity as a configuration change would.
        order.recreate()
        requestsDone()
        // No new toast and no finish: the rebuilt screen sent no order that the server answered.
        assertEquals(null to false, toast() to order.get().isFinishing)
    }

    @Test
    fun communitySearchPagesAndStartsOver() = with(newOrder()) {
        // The IME search action on the still-empty box starts a search, just as the search button
        // does.
        findViewById<EditText>(R.id.et_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("popup") { popup()?.isShowing == true }
        val results = recycler(popup().contentView, R.id.rv_search)
        // A page holds ten results.
        waitUntil("first page") { data(results).size == 10 }
        // Scrolling to the end loads the next page; a total of 12 shows the second page holds only
        // two.
        results.scrollToPosition(10)
        waitUntil("second page") { data(results).size == 12 }
        results.scrollToPosition(12)
        // Position 12 lies past the last result, where the footer shows the end-of-list text.
        waitUntil("end of list") { (results.findViewHolderForAdapterPosition(12)?.itemView as? TextView)?.text == "没有更多数据了" }
        assertEquals("阳光海岸", names(results)[11])

        type(this, R.id.et_search, "花园")
        click(this, R.id.bt_search)
        // The new query replaces the results, and paging starts again from the first page.
        waitUntil("new search") { data(results).size == 3 }
        assertEquals(listOf("阳光花园", "滨江花园", "绿城桂花园"), names(results))
    }
}
