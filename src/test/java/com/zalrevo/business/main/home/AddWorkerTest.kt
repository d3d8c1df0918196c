package com.zalrevo.business.main.home

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.zalrevo.business.MainActivity
import com.zalrevo.business.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Job 11: adding a worker to a site. */
class AddWorkerTest : SiteTest() {

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Fills the first dialog (phone and role) and confirms it; the second dialog's texts when it opens. */
    private fun invite(detail: View, phone: String, role: Int?): AlertDialog {
        detail.findViewById<View>(R.id.tv_add_worker).performClick()
        val first = dialog()
        first.findViewById<EditText>(R.id.name_edit)!!.setText(phone)
        role?.let { first.findViewById<RadioButton>(it)!!.isChecked = true }
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return first
    }

    private fun awaitSecond(first: AlertDialog): AlertDialog {
        waitUntil("second dialog") { dialog() !== first }
        return dialog()
    }

    private fun send(second: AlertDialog, remark: String) {
        second.findViewById<EditText>(R.id.name_edit)!!.setText(remark)
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun openSite1(phone: String): Pair<MainActivity, View> {
        val main = openMain(phone)
        waitRows(list(main), 1)
        return main to openSite(main, 0)
    }

    private fun contactsAfterRefresh(detail: View): List<String> {
        pull(detail.findViewById(R.id.sl_home_refresh))
        waitUntil("site reloaded") { !detail.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh).isRefreshing &&
                rows(detail, R.id.ry_home_linkman).size == recycler(detail, R.id.ry_home_linkman).adapter!!.itemCount }
        return rows(detail, R.id.ry_home_linkman)
    }

    @Test
    fun designerAddsKnownUserWithRemark() {
        val (_, detail) = openSite1("13800000001")
        val second = awaitSecond(invite(detail, "13800000004", R.id.rb_store))
        val shown = listOf(second.findViewById<TextView>(R.id.tv_nickname)!!.text.toString(), second.findViewById<TextView>(R.id.tv_phone)!!.text.toString())
        println("second dialog shows: $shown")
        assertEquals(listOf("周客服", "联系方式：13800000004"), shown)
        send(second, "周静")
        waitUntil("sent") { toast() == "发送成功" }
        val contacts = contactsAfterRefresh(detail)
        println("contacts after adding: $contacts")
        assertEquals("商家客服: 周静 13800000004", contacts.last())
    }

    @Test
    fun phoneRoleAndRemarkAreCheckedAndUnknownPhoneGoesOn() {
        val (_, detail) = openSite1("13800000001")
        val empty = invite(detail, "", R.id.rb_project)
        assertEquals("输入邀请人手机号", toast())
        assertSame(empty, dialog())
        invite(detail, "13911112222", null)
        assertEquals("指定邀请人类型", toast())

        val unknown = awaitSecond(invite(detail, "13911112222", R.id.rb_project))
        assertEquals("尚未注册用户", unknown.findViewById<TextView>(R.id.tv_nickname)!!.text.toString())
        assertEquals("联系方式：13911112222", unknown.findViewById<TextView>(R.id.tv_phone)!!.text.toString())
        send(unknown, "")
        assertEquals("输入邀请人备注", toast())
        assertEquals(5, contactsAfterRefresh(detail).size)

        send(awaitSecond(invite(detail, "13911112222", R.id.rb_project)), "张师傅")
        waitUntil("sent") { toast() == "发送成功" }
        assertEquals("工程部: 张师傅 13911112222", contactsAfterRefresh(detail).last())

        send(awaitSecond(invite(detail, "13800000003", R.id.rb_project)), "陈工")
        waitUntil("refused") { toast() == "该成员已在工地中" }

        val (_, merchantSite) = openSite1("13800000002")
        assertEquals(View.GONE, merchantSite.findViewById<View>(R.id.tv_add_worker).visibility)
    }
}
