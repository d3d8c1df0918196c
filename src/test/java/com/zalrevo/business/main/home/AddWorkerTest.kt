/*
 * Tests the add-worker flow on a site's detail. A first dialog takes a phone number and a role; a
 * second shows who the number belongs to and takes a remark. Sending adds a contact, which appears
 * after a pull to refresh. The helpers split the flow so a test can stop after any step, and
 * contactsAfterRefresh reads rows only once the refresh has ended and every adapter item is bound.
 */
package com.zalrevo.business.main.home

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.*
import com.zalrevo.business.*
import org.junit.Assert.*
import org.junit.Test

/** Adding a worker to a site. */
class AddWorkerTest : HomeBase() {

    /** Fills the first dialog (phone and role) and confirms it; the second dialog's texts when it opens. */
    private fun invite(detail: View, phone: String, role: Int?): AlertDialog {
        click(detail, R.id.tv_add_worker)
        val first = dialog()
        type(first, R.id.name_edit, phone)
        // A null role leaves every radio button unchecked, which exercises the role check.
        role?.let { first.findViewById<RadioButton>(it)!!.isChecked = true }
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return first
    }

    private fun awaitSecond(first: AlertDialog): AlertDialog {
        // Compares by identity: the second dialog is known only once the latest dialog is a
        // different object.
        waitUntil("second dialog") { dialog() !== first }
        return dialog()
    }

    private fun send(second: AlertDialog, remark: String) {
        type(second, R.id.name_edit, remark)
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * Opens the first site in the list of the user logged in with this phone.
     */
    private fun site1(phone: String) = openSite(launch(phone, MainActivity::class.java).get(), 0)

    private fun contactsAfterRefresh(detail: View): List<String> {
        pull(detail.findViewById(R.id.sl_home_refresh))
        // Both conditions are needed: the spinner can stop before the recycler has laid out all
        // the new rows.
        waitUntil("site reloaded") { !detail.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh).isRefreshing &&
                rows(detail, R.id.ry_home_linkman).size == recycler(detail, R.id.ry_home_linkman).adapter!!.itemCount }
        return rows(detail, R.id.ry_home_linkman)
    }

    @Test
    fun designerAddsKnownUserWithRemark() {
        val detail = site1("13800000001")
        val second = awaitSecond(invite(detail, "13800000004", R.id.rb_store))
        assertEquals("周客服 联系方式：13800000004", text(second, R.id.tv_nickname, R.id.tv_phone))
        send(second, "周静")
        waitUntil("sent") { toast() == "发送成功" }
        assertEquals("商家客服: 周静 13800000004", contactsAfterRefresh(detail).last())
    }

    @Test
    fun phoneRoleAndRemarkAreCheckedAndUnknownPhoneGoesOn() {
        val detail = site1("13800000001")
        val empty = invite(detail, "", R.id.rb_project)
        assertEquals("输入邀请人手机号", toast())
        // The first dialog stays showing after an empty phone.
        assertSame(empty, dialog())
        invite(detail, "13911112222", null)
        assertEquals("指定邀请人类型", toast())

        val unknown = awaitSecond(invite(detail, "13911112222", R.id.rb_project))
        assertEquals("尚未注册用户 联系方式：13911112222", text(unknown, R.id.tv_nickname, R.id.tv_phone))
        send(unknown, "")
        assertEquals("输入邀请人备注", toast())
        // Five contacts, as in the site detail test, so the invite without a remark added nobody.
        assertEquals(5, contactsAfterRefresh(detail).size)

        send(awaitSecond(invite(detail, "13911112222", R.id.rb_project)), "张师傅")
        waitUntil("sent") { toast() == "发送成功" }
        assertEquals("工程部: 张师傅 13911112222", contactsAfterRefresh(detail).last())

        send(awaitSecond(invite(detail, "13800000003", R.id.rb_project)), "陈工")
        // A user who is already on the site is refused by the server.
        waitUntil("refused") { toast() == "该成员已在工地中" }

        // On the merchant user's site detail, the add-worker button is not shown.
        assertEquals(View.GONE, view(site1("13800000002"), R.id.tv_add_worker).visibility)
    }
}
