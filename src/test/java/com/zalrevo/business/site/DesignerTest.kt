/*
 * Covers the designer's info screen and the upload of a case through UploadDemoActivity and its
 * HouseInfoActivity sub-screen. Robolectric does not run started activities, so each screen's
 * result is handed back by hand with shadowOf(...).receiveResult. houseInfo and addTo wrap those
 * round trips, and pick answers the picker for a request code. One test walks the happy path and
 * checks what the backend stored. The other triggers every validation toast in order and ends on a
 * failed picture compression.
 */
package com.zalrevo.business.site

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import com.zalrevo.business.*
import com.zalrevo.business.main.home.designer.*
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The designer's info screen and uploading a case (with HouseInfoActivity). */
class DesignerTest : SiteBase() {

    /** Opens house info from the case screen, lets [fill] work on it, hands its result back. */
    private fun Activity.houseInfo(fill: HouseInfoActivity.(RecyclerView) -> Unit) {
        // next() then returns the HouseInfoActivity this tap started.
        click(this, R.id.tv_house_info)
        val house = next(HouseInfoActivity::class.java).get()
        val styles = recycler(house, R.id.rv_house_type)
        // fill picks styles by row index, so it must wait for all eight to load.
        waitUntil("styles") { data(styles).size == 8 }
        // fill runs with the house screen as receiver, so `this` inside it is HouseInfoActivity
        // and styles is its style list.
        house.fill(styles)
        // Delivers whatever code and intent the house screen set back to the caller, as the answer
        // to house.intent.
        shadowOf(this).receiveResult(house.intent, shadowOf(house).resultCode, shadowOf(house).resultIntent)
    }

    /** Picks the pictures of the grid [id] through its add tile. */
    private fun Activity.addTo(id: Int, code: Int, vararg colors: Int) {
        // In an empty grid, row 0 is the add tile, and tapping it opens the picker.
        click(row(recycler(this, id), 0))
        // pick checks that the picker was started for request code `code`.
        pick(code, *colors.map { picture(it) }.toTypedArray())
    }

    @Test
    fun designerUploadsCase() {
        click(siteList(launch("13800000001", MainActivity::class.java).get()), R.id.tv_user_info)
        val info = next(DesignerActivity::class.java).get()
        waitUntil("info") { text(info, R.id.tv_name).isNotEmpty() }
        // The ids' texts are joined by spaces; the phone number is shown masked.
        assertEquals("我是设计师 王明 138****0001 好家装饰有限公司 3 1", text(info, R.id.title, R.id.tv_name, R.id.link_phone,
                R.id.tv_company_name, R.id.tv_server_customer_count, R.id.tv_upload_demo_count))

        click(info, R.id.tv_upload_demo)
        with(next(UploadDemoActivity::class.java).get()) {
            chooseCommunity("翠湖", 0)
            type(this, R.id.et_house_number, "6栋101")
            houseInfo { styles ->
                type(this, R.id.et_house_shi, "3")
                type(this, R.id.et_house_ting, "2")
                type(this, R.id.et_house_wei, "1")
                type(this, R.id.et_house_area, "128")
                click(row(styles, 2))
                click(this, R.id.right_btn)
            }
            assertEquals("128㎡|三室二厅一卫|新中式", text(this, R.id.tv_house_info))
            click(this, R.id.iv_upload_cover)
            // Request codes: 100 for the cover, 200 for plans, 300 for renderings.
            pick(100, picture(Color.YELLOW))
            assertEquals("更换封面", text(this, R.id.tv_change_cover))
            // picture names its file after the colour, so nine grey entries point at the same file
            // nine times.
            addTo(R.id.rv_shape_icon, 200, *IntArray(9) { Color.GRAY })
            addTo(R.id.rv_effect_drawing, 300, Color.CYAN, Color.MAGENTA)
            type(this, R.id.et_description, "现代三居")
            click(this, R.id.right_btn)
            // The screen finishes itself once the upload succeeds.
            waitUntil("case uploaded") { isFinishing }
            assertEquals("上传案例成功", toast())
            // the full plan grid goes up whole: nine plans, two renderings
            assertEquals(9 to 2, backend.rows("cases").last().run { getJSONArray("housePlanImgs").size to getJSONArray("renderings").size })
            // the info screen reloads on the result: one case more
            shadowOf(info).receiveResult(intent, shadowOf(this).resultCode, null)
        }
        // The upload count goes from 1 to 2 only after the info screen has received the result.
        waitUntil("case count") { text(info, R.id.tv_upload_demo_count) == "2" }
    }

    @Test
    fun caseAndHouseInfoChecks() = with(loginAs("13800000001").let { Robolectric.buildActivity(UploadDemoActivity::class.java, Intent()).setup().get() }) {
        // Order matters, because each mend fixes only the problem its toast names. For example,
        // after choosing a community, retyping "翠湖天" trips the changed-name check, and "翠湖天地" then
        // gets past it.
        checks("请填写真实小区名称" to { type(this, R.id.et_search, "翠湖") },
                "请搜索后选择小区" to { chooseCommunity("翠湖", 0); type(this, R.id.et_search, "翠湖天") },
                "小区名称有变化，请重新选择小区" to { type(this, R.id.et_search, "翠湖天地") },
                "请填写户号" to { type(this, R.id.et_house_number, "2栋301") },
                "请填写住宅信息" to {})
        // house info: one positive count is enough, the area must be positive
        houseInfo { styles ->
            checks("房屋规格不符合" to { type(this, R.id.et_house_shi, "0"); type(this, R.id.et_house_ting, "2") },
                    "房屋面积不符合" to { type(this, R.id.et_house_area, "0") },
                    "房屋面积不符合" to { type(this, R.id.et_house_area, "89") })
            // The rejected taps above did not close the house screen.
            assertFalse(isFinishing)
            click(row(styles, 5))
            click(this, R.id.right_btn)
        }
        // Counts of zero are left out of the summary, so only "二厅" appears.
        assertEquals("89㎡|二厅|日式", text(this, R.id.tv_house_info))
        // opened again, it shows what was entered, with the chosen style selected
        houseInfo { styles ->
            assertEquals("0 2 0 0 89", text(this, R.id.et_house_shi, R.id.et_house_ting, R.id.et_house_cu, R.id.et_house_wei, R.id.et_house_area))
            assertEquals(listOf(5), data(styles).indices.filter { row(styles, it).isSelected })
            click(this, R.id.right_btn)
        }
        assertEquals("89㎡|二厅|日式", text(this, R.id.tv_house_info))
        // The same sequence idea applies to the pictures: cover, then one plan, then one
        // rendering, then the description.
        checks("必须要有一张封面图!" to { click(this, R.id.iv_upload_cover); pick(100, picture(Color.YELLOW)) },
                "至少要有一张户型图" to { addTo(R.id.rv_shape_icon, 200, Color.GRAY) },
                "至少要有一张效果图" to { addTo(R.id.rv_effect_drawing, 300, Color.CYAN) },
                "请描述您的装修设计" to {})
        // all filled in, but the pictures can't be compressed: the error, the progress gone
        type(this, R.id.et_description, "现代三居")
        // Creating a plain file at cache/luban makes the compression step fail, as the toast
        // awaited below shows.
        File(cacheDir, "luban").createNewFile()
        click(this, R.id.right_btn)
        waitUntil("compression failed") { toast() == "网络连接失败，请检查网络" }
        // The progress dialog is hidden again and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing || isFinishing)
    }
}
