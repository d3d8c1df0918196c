/*
 * Checks the messages tab of a designer, ChatHomeFragment, and of a type 3 user,
 * ChatMaterialHomeFragment. The designer's tab shows the notice count on its badge and an IM
 * conversation delivered before launch. The type 3 tab counts new consults on orderBadge, and it
 * polls on the test clock only while the tab is shown.
 */
package com.zalrevo.business.chat

import com.tencent.imsdk.TIMConversationType.C2C
import com.tencent.imsdk.TIMManager
import com.zalrevo.business.*
import com.zalrevo.business.main.chat.ChatHomeFragment
import com.zalrevo.business.main.material.ChatMaterialHomeFragment
import com.zalrevo.business.main.server.consult.ConsultFragment
import org.junit.Assert.*
import org.junit.Test

/** The messages tab. */
class MessagesTabTest : ChatBase() {

    @Test
    fun designerSeesConversationsAndNoticeCount() {
        // The message is delivered before launch, so the conversation is already in the IM service
        // when the tab first loads.
        TIMManager.getInstance().deliver("u1001", C2C, "u1006", "u1006", "你好")
        val main = launch("13800000001", MainActivity::class.java).get()
        click(main, R.id.tv_tab_message)
        val home = fragment(main, ChatHomeFragment::class.java)
        waitUntil("notice count") { badge(home, "badge") == 2 }
        waitUntil("conversation") { texts(home.view!!).contains("你好") }
        assertTrue(texts(home.view!!).containsAll(listOf("消息", "搜索", "通知", "u1006", "你好", "1")))
        assertFalse(view(home, R.id.back).isShown)
    }

    /** Type 3: new consults counted while shown (5 s poll), none when hidden; the consults entry. */
    @Test
    fun merchantTabPollsNewConsultsAndOpensConsults() {
        val main = launch("13800000002", MainActivity::class.java).get()
        click(main, R.id.tv_tab_message)
        val home = fragment(main, ChatMaterialHomeFragment::class.java)
        val row = view(home, R.id.cl_new_order)
        waitUntil("2 new consults") { row.isShown && badge(home, "orderBadge") == 2 }

        click(row)
        waitUntil("consults") { texts(fragment(main, ConsultFragment::class.java).view!!).contains("仿古瓷砖有现货吗？") }
        main.onBackPressed()
        waitUntil("tab again") { home.isSupportVisible }

        // Designer 1001 takes consult 3, so the next 5 second poll must lower the count to 1.
        other("13800000001", "PUT", "order/private-letter/1001/3")
        tick(5)
        waitUntil("count polled") { badge(home, "orderBadge") == 1 }
        // While the site tab is shown, taking consult 4 and ticking must leave the count at 1;
        // showing the tab again loads 0 and hides the row.
        click(main, R.id.tv_tab_site)
        other("13800000001", "PUT", "order/private-letter/1001/4")
        tick(5)
        requestsDone()
        assertEquals(1, badge(home, "orderBadge"))
        click(main, R.id.tv_tab_message)
        waitUntil("none left, row hidden") { badge(home, "orderBadge") == 0 && !row.isShown }
    }
}
