package com.zalrevo.business.chat

import android.view.View
import com.tencent.imsdk.TIMConversationType.C2C
import com.tencent.imsdk.TIMManager
import com.zalrevo.business.MainActivity
import com.zalrevo.business.R
import com.zalrevo.business.main.chat.ChatHomeFragment
import com.zalrevo.business.main.material.ChatMaterialHomeFragment
import com.zalrevo.business.main.server.consult.ConsultFragment
import com.zalrevo.business.main.server.link.LinkListFragment
import org.junit.Assert.*
import org.junit.Test

/** Job 18: the messages tab. */
class MessagesTabTest : ChatBase() {

    @Test
    fun designerSeesConversationsAndNoticeCount() {
        TIMManager.getInstance().deliver("u1001", C2C, "u1006", "u1006", "你好")
        val main = launch("13800000001", MainActivity::class.java).get()
        main.findViewById<View>(R.id.tv_tab_message).performClick()
        val home = fragment(main, ChatHomeFragment::class.java)
        waitUntil("notice count") { badge(home, "badge") == 2 }
        waitUntil("conversation") { texts(home.view!!).contains("你好") }
        val shown = texts(home.view!!)
        println("designer's messages tab shows: $shown, notice badge 2")
        assertTrue(shown.containsAll(listOf("消息", "搜索", "通知", "u1006", "你好", "1")))
        assertFalse(home.view!!.findViewById<View>(R.id.back).isShown)
    }

    /** Type 3: new consults counted while shown (5 s poll), none when hidden; its two entries. */
    @Test
    fun merchantTabPollsNewConsultsAndOpensEntries() {
        val main = launch("13800000002", MainActivity::class.java).get()
        main.findViewById<View>(R.id.tv_tab_message).performClick()
        val home = fragment(main, ChatMaterialHomeFragment::class.java)
        val row = home.view!!.findViewById<View>(R.id.cl_new_order)
        waitUntil("2 new consults") { row.isShown && badge(home, "orderBadge") == 2 }

        home.view!!.findViewById<View>(R.id.execute).performClick()
        waitUntil("followed users") { texts(fragment(main, LinkListFragment::class.java).view!!).contains("李先生") }
        main.onBackPressed()
        row.performClick()
        waitUntil("consults") { texts(fragment(main, ConsultFragment::class.java).view!!).contains("仿古瓷砖有现货吗？") }
        main.onBackPressed()
        waitUntil("tab again") { home.isSupportVisible }

        other("13800000001", "PUT", "order/private-letter/1001/3")
        tick(5)
        waitUntil("count polled") { badge(home, "orderBadge") == 1 }
        click(main.findViewById(R.id.tv_tab_site))
        other("13800000001", "PUT", "order/private-letter/1001/4")
        tick(5)
        tick(5)
        assertEquals(1, badge(home, "orderBadge"))
        main.findViewById<View>(R.id.tv_tab_message).performClick()
        waitUntil("none left, row hidden") { badge(home, "orderBadge") == 0 && !row.isShown }
    }
}
