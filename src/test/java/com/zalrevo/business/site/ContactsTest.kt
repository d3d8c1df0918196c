/*
 * Drives a site's contacts screen through the app's UI, checking each row's role label and name,
 * renaming in edit mode, deleting through a confirmation dialog, and dialing. openContacts must
 * run first in each test, because it sets the lateinit list and recycler that every other helper
 * reads. The title's right button both enters and leaves edit mode, and its label tells which
 * state the screen is in. server() reads the stored contacts straight from OrderService, so what
 * the screen did can be compared with what was saved.
 */
package com.zalrevo.business.site

import android.content.*
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.*
import com.zalrevo.business.*
import com.zalrevo.business.main.home.GroupUserListActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.userend.api.OrderService
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A site's contacts: role labels, renaming in edit mode, deleting, calling. */
class ContactsTest : AppTest() {

    /**
     * Set only by openContacts; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var list: GroupUserListActivity
    private lateinit var recycler: RecyclerView
    /**
     * A getter, so each access creates a fresh OrderService proxy from RetrofitManager.retrofit.
     */
    private val service get() = RetrofitManager.retrofit.create(OrderService::class.java)

    /** Site list, first site (阳光花园), its contacts header, the contacts loaded. */
    private fun openContacts() {
        click(openSite(launch("13800000001", MainActivity::class.java).get(), 0), R.id.ly_link_list)
        list = next(GroupUserListActivity::class.java).get()
        recycler = recycler(list)
        // Five is the seeded contact count, and later steps index rows 0 to 4.
        waitUntil("contacts") { data(recycler).size == 5 }
    }

    private fun edit() = click(list, R.id.right_btn)

    private fun editText() = text(list, R.id.right_btn)

    private fun name(i: Int) = row(recycler, i).findViewById<EditText>(R.id.et_name)

    /**
     * One string per row, the role label and the name joined by a space, e.g. "业主 李先生".
     */
    private fun rows() = data(recycler).indices.map { "${text(row(recycler, it), R.id.tv_user_type)} ${name(it).text}" }

    /**
     * blockingFirst blocks until the first emission; the nicknames keep the server's order.
     */
    private fun server() = service.contactsList(1001, 1).blockingFirst().map { it.contactNickname }

    /**
     * All three conditions are needed. A rename keeps the row count at 5, so checking the size
     * alone would pass before the reload had finished.
     */
    private fun reloaded(size: Int) = waitUntil("reloaded") {
        editText() == "修改" && !(view(list, R.id.refresh_layout) as SwipeRefreshLayout).isRefreshing && data(recycler).size == size
    }

    @Test
    fun designerRenamesDeletesAndCalls() {
        openContacts()
        assertEquals(listOf("业主 李先生", "设计师 王明", "工程部 陈工", "商家客服 刘芳", "亲友 李太太"), rows())
        edit()
        assertEquals("完成", editText())
        assertTrue(view(row(recycler, 4), R.id.delete).isShown)
        // Typing straight into the rows' EditTexts; the second tap on the button below saves them.
        name(2).setText("陈工长")
        name(4).setText("李太")
        edit()
        reloaded(5)
        assertEquals(listOf("业主 李先生", "设计师 王明", "工程部 陈工长", "商家客服 刘芳", "亲友 李太"), rows())
        // Both renames reached the server, not only the screen.
        assertEquals(listOf("李先生", "王明", "陈工长", "刘芳", "李太"), server())

        edit()
        click(row(recycler, 4), R.id.delete)
        assertTrue(texts(dialog().window!!.decorView).contains("删除\" 李太\""))
        // The positive button confirms the delete; the wait below sees the list drop to four rows.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { data(recycler).size == 4 }
        assertEquals(listOf("李先生", "王明", "陈工长", "刘芳"), server())

        // Comparing pairs puts both action and URI into one failure message.
        click(row(recycler, 0), R.id.call)
        val dial = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:13900000001", dial.action to "${dial.data}")
    }

    @Test
    fun onlyChangedNamesAreSentAndFailuresStillEndEditing() {
        openContacts()
        // an unchanged and an emptied name send nothing: edit mode ends at once, the names as saved
        edit()
        name(1).setText("王明")
        name(3).setText("")
        // Neither field counts as a change, so no request is made and no dialog appears (checked
        // below).
        edit()
        assertEquals("修改", editText())
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("商家客服 刘芳", rows()[3])

        // cancelling the confirmation keeps the contact
        edit()
        click(row(recycler, 4), R.id.delete)
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Cancelling leaves both the screen and the server at five contacts.
        assertEquals(5 to 5, data(recycler).size to server().size)

        // renaming a contact removed elsewhere meanwhile: the server's message, editing ends, the list reloads
        service.deleteContacts(1001, 5).blockingFirst()
        name(4).setText("李太")
        edit()
        // After the failed rename the list reloads from the server, now with four rows.
        reloaded(4)
        assertEquals("该联系人不存在", toast())
        assertEquals(listOf("业主 李先生", "设计师 王明", "工程部 陈工", "商家客服 刘芳"), rows())
    }
}
