/*
 * Tests NoticeActivity, reached from the notice entry of a main screen's messages tab. open()
 * launches a user, keeps the main screen's controller in home and opens the notice list. tag()
 * reads the drawable resource of a row's tag, which tells pending notices from answered ones.
 * answer() taps a row and presses one button of the dialog it opens.
 */
package com.zalrevo.business.chat

import android.content.DialogInterface
import android.support.v4.app.FragmentActivity
import android.widget.ImageView
import com.zalrevo.business.*
import com.zalrevo.business.api.*
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.chat.*
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.main.server.MainServerActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Notices. */
class NoticeTest : ChatBase() {
    private val messages get() = RetrofitManager.retrofit.create(MessageService::class.java)

    private lateinit var home: ActivityController<out FragmentActivity>

    private fun open(phone: String, main: Class<out FragmentActivity>, entry: Int): NoticeActivity {
        home = launch(phone, main)
        // This local home hides the field for the rest of open(), while the field keeps the
        // controller for the tests.
        val home = home.get()
        click(home, entry)
        click(home, R.id.tv_notice)
        return next(NoticeActivity::class.java).get()
    }

    private fun tag(a: NoticeActivity, i: Int) =
        shadowOf((view(recycler(a).getChildAt(i), R.id.iv_notice_tag) as ImageView).drawable).createdFromResId

    private fun answer(a: NoticeActivity, i: Int, button: Int) {
        click(recycler(a).getChildAt(i))
        dialog().getButton(button).performClick()
    }

    @Test
    fun designerAgreesToAnInvitation() {
        val a = open("13800000001", MainActivity::class.java, R.id.tv_tab_message)
        waitUntil("list") { recycler(a).childCount == 2 }
        assertTrue(texts(a).containsAll(listOf("通知", "邀请提醒", "好家装饰有限公司邀请您参加本月设计师交流会", "系统通知")))
        // The first notice is pending and carries sp_c_orange_6dp; once it is answered, it carries
        // sp_c_b_a1_6dp.
        assertEquals(R.drawable.sp_c_orange_6dp, tag(a, 0))
        // Opening the list must reset the user's notice count on the backend.
        waitUntil("count reset") { messages.messageCount(1001).blockingFirst() == 0 }

        answer(a, 0, DialogInterface.BUTTON_POSITIVE)
        waitUntil("reloaded, handled") { tag(a, 0) == R.drawable.sp_c_b_a1_6dp }
        // Agreeing stores notifyStatus 1; the refusal in the next test stores 2.
        assertEquals(1, messages.messageList(1001).blockingFirst()[0].notifyStatus)
        a.finish()
        // Pausing and resuming the main screen must bring the tab's badge down to 0.
        home.pause().resume()
        val tab = fragment(home.get(), ChatHomeFragment::class.java)
        waitUntil("tab's count reset") { badge(tab, "badge") == 0 }
    }

    /** Only pending actionable notices ask; refusing is kept; type 5 (whose messages have a back arrow) agrees and re-authenticates. */
    @Test
    fun whichNoticesAskAndWhatAnswersDo() {
        val a = open("13800000001", MainActivity::class.java, R.id.tv_tab_message)
        waitUntil("list") { recycler(a).childCount == 2 }
        // Resetting ShadowDialog first means a null latest dialog proves that tapping row 1 opened
        // no dialog.
        ShadowDialog.reset()
        click(recycler(a).getChildAt(1))
        assertEquals(null, ShadowDialog.getLatestDialog())
        answer(a, 0, DialogInterface.BUTTON_NEGATIVE)
        waitUntil("refused") { messages.messageList(1001).blockingFirst()[0].notifyStatus == 2 }
        waitUntil("reloaded") { tag(a, 0) == R.drawable.sp_c_b_a1_6dp }
        ShadowDialog.reset()
        // Once answered, the same notice no longer opens a dialog.
        click(recycler(a).getChildAt(0))
        assertEquals(null, ShadowDialog.getLatestDialog())

        // This second launch, of staff 13800000004, replaces home; this user's messages screen
        // shows the back arrow.
        val s = open("13800000004", MainServerActivity::class.java, R.id.tv_server_message)
        assertTrue(view(home.get(), R.id.back).isShown)
        waitUntil("list") { recycler(s).childCount == 1 }
        answer(s, 0, DialogInterface.BUTTON_POSITIVE)
        // Agreeing here sets the cached user's type to 0 and starts AuthenticationActivity, and
        // the backend's record of 1004 shows the same type.
        waitUntil("left the company") { UserCache.getInstance().entry.type == 0 }
        next(AuthenticationActivity::class.java)
        assertTrue(s.isFinishing)
        assertEquals(0, RetrofitManager.retrofit.create(UserService::class.java).getUserInfo(1004).blockingFirst().type)
    }
}
