package com.zalrevo.business.main.home

import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.zalrevo.business.MainActivity
import com.zalrevo.business.R
import com.zalrevo.business.main.cache.RenovateProgressCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

/** Jobs 10 and 12: posting progress, finishing a project, and the progress list. */
class ProgressTest : SiteTest() {

    private fun views(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Opens the post popup of the site shown and waits for its types. */
    private fun openPost(main: MainActivity, detail: View, types: Int): View {
        detail.findViewById<View>(R.id.rl_home_btn_project_confirm).performClick()
        val popup = shadowOf(main.application).latestPopupWindow
        assertTrue(popup.isShowing)
        waitRows(popup.contentView, types, R.id.rv_notice_type)
        return popup.contentView
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun designerPostsDatedProgressAndSiteReloads() {
        val main = openMain("13800000001")
        waitRows(list(main), 3)
        val detail = openSite(main, 0)
        val pop = openPost(main, detail, 6)
        println("post popup shows: ${texts(pop)}")
        assertEquals(SimpleDateFormat("yyyy年MM月dd日").format(Date()), pop.findViewById<TextView>(R.id.select_time).text.toString())
        assertEquals(View.VISIBLE, pop.findViewById<View>(R.id.notice_project_over).visibility)

        pop.findViewById<View>(R.id.select_time).performClick()
        val picker = views(ShadowDialog.getLatestDialog().window!!.decorView)
        picker.filterIsInstance<NumberPicker>().take(3).zip(listOf(2024, 3, 15)).forEach { (wheel, value) -> wheel.value = value }
        picker.filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
        assertEquals("2024年03月15日", pop.findViewById<TextView>(R.id.select_time).text.toString())

        recycler(pop, R.id.rv_notice_type).getChildAt(1).performClick()
        pop.findViewById<View>(R.id.confirm_btn).performClick()
        assertEquals("是否确认在2024年03月15日进行“方案设计”事项安排?", message())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("posted") { toast() == "已经发布事项" }
        waitUntil("site reloaded") { rows(detail, R.id.ry_home_simple_state).size == 2 }
        println("progress panel after posting: ${rows(detail, R.id.ry_home_simple_state)}")
        assertEquals("方案设计 2024/03/15", rows(detail, R.id.ry_home_simple_state)[1])
        assertFalse(shadowOf(main.application).latestPopupWindow.isShowing)
    }

    @Test
    fun typeOrOwnTextIsRequiredAndDesignerAloneFinishes() {
        val main = openMain("13800000001")
        waitRows(list(main), 3)
        val detail = openSite(main, 0)
        val pop = openPost(main, detail, 6)
        pop.findViewById<View>(R.id.confirm_btn).performClick()
        assertEquals("必须选择一种事项安排", toast())
        assertNull(ShadowDialog.getLatestDialog())

        recycler(pop, R.id.rv_notice_type).getChildAt(0).performClick()
        pop.findViewById<EditText>(R.id.et_custom_definition).setText("水管检修")
        pop.findViewById<View>(R.id.confirm_btn).performClick()
        assertTrue(message().endsWith("进行“水管检修”事项安排?"))
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

        pop.findViewById<View>(R.id.notice_project_over).performClick()
        assertEquals("请确认工程是否已完全结束。确认结束后此工地将无法再进行任何操作，请慎重选择！", message())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("finished") { rows(detail, R.id.ry_home_simple_state).firstOrNull()?.startsWith("工程结束") == true }
        ShadowToast.reset()
        detail.findViewById<View>(R.id.tv_add_worker).performClick()
        assertEquals("该工地已施工结束，无法进行操作", toast())

        val engineer = openMain("13800000003")
        waitRows(list(engineer), 1)
        val pop4 = openPost(engineer, openSite(engineer, 0), 5)
        assertEquals(View.INVISIBLE, pop4.findViewById<View>(R.id.notice_project_over).visibility)
        assertEquals("水电改造", texts(recycler(pop4, R.id.rv_notice_type).getChildAt(0))[0])
    }

    @Test
    fun progressListMarksItemsSeenBefore() {
        RenovateProgressCache.getInstance().clearCache()
        val main = openMain("13800000001")
        waitRows(list(main), 3)
        val detail = openSite(main, 1)
        detail.findViewById<View>(R.id.tv_state_list_title).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val first = Robolectric.buildActivity(ManagerStateActivity::class.java, intent).setup().get()
        val root = first.window.decorView
        waitRows(root, 3)
        println("progress list shows: ${texts(root)}")
        assertEquals(listOf("水电改造", "方案设计", "量房"), rows(root).map { it.substringBefore(" ") })
        fun tags(root: View, id: Int = R.id.recycler) = (0 until 3).map { shadowOf(recycler(root, id).getChildAt(it).findViewById<android.widget.ImageView>(R.id.iv_state_tag).drawable).createdFromResId }
        assertEquals(List(3) { R.drawable.sp_c_orange_6dp }, tags(root))

        pull(detail.findViewById(R.id.sl_home_refresh))
        waitUntil("panel marked") { tags(detail, R.id.ry_home_simple_state).all { it == R.drawable.sp_c_b_a1_6dp } }
        val again = Robolectric.buildActivity(ManagerStateActivity::class.java, intent).setup().get().window.decorView
        waitRows(again, 3)
        assertEquals(List(3) { R.drawable.sp_c_b_a1_6dp }, tags(again))
    }
}
