/*
 * Tests a site's progress. The designer posts a dated progress item from a popup, choosing either
 * a listed type or own text, and can finish the project; another role sees fewer types and no
 * finish button. The last test opens the progress list activity twice, to check that items are
 * marked as seen. It clears RenovateProgressCache first, so that the marking starts from nothing.
 */
package com.zalrevo.business.main.home

import android.support.v7.app.AlertDialog
import android.view.*
import android.widget.*
import com.zalrevo.business.*
import com.zalrevo.business.main.cache.RenovateProgressCache
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 10 and 12: posting progress, finishing a project, and the progress list. */
class ProgressTest : HomeBase() {

    /**
     * Flattens a view tree depth-first, root before children, to reach the date picker's wheels
     * and buttons without their ids.
     */
    private fun views(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Opens the post popup of the site shown and waits for its types. */
    private fun openPost(detail: View, types: Int): View {
        click(detail, R.id.rl_home_btn_project_confirm)
        assertTrue(popup().isShowing)
        // The number of types depends on the role: 6 for the designer, 5 for the other user below.
        waitRows(popup().contentView, types, R.id.rv_notice_type)
        return popup().contentView
    }

    private fun message() = text(dialog(), android.R.id.message)

    /**
     * Today in the popup's date pattern, e.g. 2024年03月15日.
     */
    private fun today() = SimpleDateFormat("yyyy年MM月dd日").format(Date())

    @Test
    fun designerPostsDatedProgressAndSiteReloads() {
        val detail = openSite(launch("13800000001", MainActivity::class.java).get(), 0)
        val day = today()
        val pop = openPost(detail, 6)
        // today() is called again because the date may roll over between the two calls.
        assertTrue(text(pop, R.id.select_time) in setOf(day, today()))
        assertEquals(View.VISIBLE, view(pop, R.id.notice_project_over).visibility)

        click(pop, R.id.select_time)
        val picker = views(ShadowDialog.getLatestDialog().window!!.decorView)
        // The first three NumberPickers are taken as year, month and day; 2024, 3 and 15 must show
        // as 2024年03月15日, with the month padded to two digits.
        picker.filterIsInstance<NumberPicker>().take(3).zip(listOf(2024, 3, 15)).forEach { (wheel, value) -> wheel.value = value }
        click(picker.filterIsInstance<TextView>().first { it.text == "确定" })
        assertEquals("2024年03月15日", text(pop, R.id.select_time))

        // Chooses the type at index 1; its name is what the confirm message quotes.
        click(recycler(pop, R.id.rv_notice_type).getChildAt(1))
        click(pop, R.id.confirm_btn)
        assertEquals("是否确认在2024年03月15日进行“方案设计”事项安排?", message())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("posted") { toast() == "已经发布事项" }
        // The reloaded site now has two progress rows, the new one second.
        waitUntil("site reloaded") { rows(detail, R.id.ry_home_simple_state).size == 2 }
        assertEquals("方案设计 2024/03/15", rows(detail, R.id.ry_home_simple_state)[1])
        assertFalse(popup().isShowing)
    }

    @Test
    fun typeOrOwnTextIsRequiredAndDesignerAloneFinishes() {
        val main = launch("13800000001", MainActivity::class.java).get()
        val detail = openSite(main, 0)
        val pop = openPost(detail, 6)
        click(pop, R.id.confirm_btn)
        assertEquals("必须选择一种事项安排", toast())
        // With nothing chosen, only the toast appears and no confirmation dialog opens.
        assertNull(ShadowDialog.getLatestDialog())

        // Index 0 is chosen together with own text, and the confirm message then names the own
        // text.
        click(recycler(pop, R.id.rv_notice_type).getChildAt(0))
        type(pop, R.id.et_custom_definition, "水管检修")
        click(pop, R.id.confirm_btn)
        assertTrue(message().endsWith("进行“水管检修”事项安排?"))
        // Cancelling leaves the popup open for the finish button.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

        click(pop, R.id.notice_project_over)
        assertEquals("请确认工程是否已完全结束。确认结束后此工地将无法再进行任何操作，请慎重选择！", message())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("finished") { rows(detail, R.id.ry_home_simple_state).firstOrNull()?.startsWith("工程结束") == true }
        // back on the list, the site is listed as finished
        click(detail, R.id.back)
        val list = siteList(main)
        chooseStatus(list, "全部工地")
        waitUntil("site 1 finished") { rows(list).any { it.startsWith("阳光花园3栋1单元502 李先生 已完成") } }

        // Another user's post popup: 5 types, the finish button hidden, and a different first
        // type.
        val pop4 = openPost(openSite(launch("13800000003", MainActivity::class.java).get(), 0), 5)
        assertEquals(View.INVISIBLE, view(pop4, R.id.notice_project_over).visibility)
        assertEquals("水电改造", texts(recycler(pop4, R.id.rv_notice_type).getChildAt(0))[0])
    }

    @Test
    fun progressListMarksItemsSeenBefore() {
        // Cleared so that no item counts as seen before the first open.
        RenovateProgressCache.getInstance().clearCache()
        val detail = openSite(launch("13800000001", MainActivity::class.java).get(), 1)
        click(detail, R.id.tv_state_list_title)
        val intent = started(ManagerStateActivity::class.java)
        // Each call builds a new activity from the same intent, so the second open shows what the
        // first one stored.
        fun open() = Robolectric.buildActivity(ManagerStateActivity::class.java, intent).setup().get().window.decorView
        val root = open()
        waitRows(root, 3)
        assertEquals(listOf("水电改造", "方案设计", "量房"), rows(root).map { it.substringBefore(" ") })
        // Reads which drawable resource each tag in the first three rows was created from.
        fun tags(root: View, id: Int = R.id.recycler) = (0 until 3).map { shadowOf(recycler(root, id).getChildAt(it).findViewById<ImageView>(R.id.iv_state_tag).drawable).createdFromResId }
        // Every tag starts with the same drawable; after a refresh, the panel and a freshly opened
        // list both show the other drawable for all three rows.
        assertEquals(List(3) { R.drawable.sp_c_orange_6dp }, tags(root))

        pull(detail.findViewById(R.id.sl_home_refresh))
        waitUntil("panel marked") { tags(detail, R.id.ry_home_simple_state).all { it == R.drawable.sp_c_b_a1_6dp } }
        val again = open()
        waitRows(again, 3)
        assertEquals(List(3) { R.drawable.sp_c_b_a1_6dp }, tags(again))
    }
}
