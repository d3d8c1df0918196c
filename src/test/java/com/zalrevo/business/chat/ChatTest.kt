/*
 * Drives MyChatActivity with messages delivered into the in-process IM service, and checks the
 * backend's chat-user record. The first test goes from a delivered message through the
 * conversation list into the chat. It then sends a message, follows the peer and sets a remark,
 * and checks the list row once the main screen resumes. The second test checks following and
 * remarks, pushed messages, new intents and a site group chat, then a type 3 user.
 */
package com.zalrevo.business.chat

import android.content.*
import android.widget.*
import com.tencent.imsdk.TIMConversationType.*
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.timchat.ImInit
import com.tencent.qcloud.timchat.ui.C2CConversationFragment
import com.zalrevo.business.*
import com.zalrevo.business.api.UserService
import com.zalrevo.business.main.chat.MyChatActivity
import com.zalrevo.business.main.request.RetrofitManager
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The chat screen. */
class ChatTest : ChatBase() {
    /**
     * These calls go through the app's Retrofit instance, so the assertions see what the backend
     * stored rather than what the screen shows.
     */
    private val users get() = RetrofitManager.retrofit.create(UserService::class.java)

    private fun title(a: MyChatActivity) = a.titleHolder.titleText.text.toString()

    @Test
    fun designerChatsFollowsAndRemarks() {
        val mainC = launch("13800000001", MainActivity::class.java)
        val main = mainC.get()
        // The message is delivered before the tab opens; tick(1) then moves the test clock one
        // second and lets the work it starts finish.
        TIMManager.getInstance().deliver("u1001", C2C, "u1006", "u1006", "你好")
        tick(1)
        val tabs = fragment(main, MainFragment::class.java)
        click(main, R.id.tv_tab_message)
        val list = fragment(main, C2CConversationFragment::class.java).view as ListView
        waitUntil("conversation") { list.childCount == 1 }
        list.performItemClick(list.getChildAt(0), 0, 0)
        val a = next(MyChatActivity::class.java).get()
        waitUntil("peer") { title(a) == "李先生" }
        assertTrue(texts(a).containsAll(listOf("李先生", "关注", "修改备注", "你好")))
        // Opening the chat must mark the peer's messages read, both in the IM conversation and on
        // the main tab's messageBadge.
        waitUntil("read") { unread("u1006", C2C) == 0 && badge(tabs, "messageBadge") == 0 }

        type(a, R.id.chat_input, "明天量房")
        click(a, R.id.chat_send)
        waitUntil("sent") { texts(a).contains("明天量房") && text(a, R.id.chat_input).isEmpty() }

        // The title bar's right button follows and unfollows the peer, and its text flips between
        // the two labels the waits check.
        click(a.titleHolder.rightBtn)
        waitUntil("followed") { a.titleHolder.rightBtn.text == "取消关注" }
        assertEquals("关注用户", toast())
        click(a, R.id.click_change_mark)
        find(dialog().window!!.decorView, EditText::class.java)!!.setText("老李")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("remark") { title(a) == "老李" }
        assertEquals("修改备注成功", toast())
        // The backend's chat-user record of 1001 for u1006 must hold both the follow and the
        // remark, which is stored as nickName.
        val held = users.chatUser(1001, null, "u1006").blockingFirst()
        assertTrue(held.isFollow && held.nickName == "老李")

        // The wait below checks that, after the chat closes and the main screen pauses and
        // resumes, the list row shows the remark and the last sent text.
        a.finish()
        mainC.pause().resume()
        waitUntil("renamed row") { texts(list).containsAll(listOf("老李", "明天量房")) }
    }

    /** Remarks need a follow; unfollow; pushed messages read at once; new intents; site group; type 3. */
    @Test
    fun chatRules() {
        launch("13800000001", MainActivity::class.java)
        val app = RuntimeEnvironment.getApplication()
        // Starts the chat straight from the chat module, not from the list, for u1007, whom 1001
        // does not follow yet.
        ImInit.navToChat(app, "u1007", C2C)
        val c = next(MyChatActivity::class.java)
        val a = c.get()
        waitUntil("peer") { title(a) == "赵女士" }
        click(a.titleHolder.titleText)
        assertEquals("只有关注用户可以修改备注", toast())
        click(a.titleHolder.rightBtn)
        waitUntil("followed") { a.titleHolder.rightBtn.text == "取消关注" }
        click(a.titleHolder.rightBtn)
        waitUntil("unfollowed") { a.titleHolder.rightBtn.text == "关注" }
        assertFalse(users.chatUser(1001, null, "u1007").blockingFirst().isFollow)

        TIMManager.getInstance().deliver("u1001", C2C, "u1007", "u1007", "在吗")
        waitUntil("pushed message shown, read") { texts(a).contains("在吗") && unread("u1007", C2C) == 0 }

        // A new intent for the same peer keeps the activity; one for another conversation finishes
        // it, and a fresh MyChatActivity starts for that conversation.
        c.newIntent(Intent().putExtra("identify", "u1007").putExtra("type", C2C))
        assertFalse(a.isFinishing)
        c.newIntent(Intent().putExtra("identify", "1").putExtra("type", Group))
        assertTrue(a.isFinishing)
        val g = next(MyChatActivity::class.java).get()
        // Group 1 is a site: its title is the site's address at textSize 10, and the remark entry
        // is hidden.
        waitUntil("site title") { texts(g).contains("阳光花园3栋1单元502") }
        assertEquals(10f, g.titleHolder.titleText.textSize)
        assertFalse(view(g, R.id.click_change_mark).isShown)

        // A second launch in the same test logs in as type 3 user 13800000002, for whom the follow
        // button is hidden.
        launch("13800000002", MainActivity::class.java)
        ImInit.navToChat(app, "u1006", C2C)
        assertFalse(next(MyChatActivity::class.java).get().titleHolder.rightBtn.isShown)
    }
}
