package com.zalrevo.business.main.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.zalrevo.business.R
import com.zalrevo.business.main.cache.ChatUserCache
import com.zalrevo.business.main.chat.MyChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

/** Job 9: a site's detail. */
class SiteDetailTest : SiteTest() {

    private fun groupMessage(peer: String) =
            TIMManager.getInstance().deliver(ChatUserCache.getInstance().loginUser.chatAccount, TIMConversationType.Group, peer, "u1006", "什么时候开工？")

    @Test
    fun designerSeesSiteCallsContactAndOpensGroupChat() {
        val main = openMain("13800000001")
        waitRows(list(main), 3)
        groupMessage("1")
        val unread = unread("1")
        val detail = openSite(main, 0)
        println("site 1 shows: ${texts(detail)}")
        assertEquals("阳光花园3栋1单元502", detail.findViewById<TextView>(R.id.tv_address).text.toString())
        assertEquals("李先生", detail.findViewById<TextView>(R.id.tv_user_name).text.toString())
        assertEquals(listOf("量房 " + SimpleDateFormat("yyyy/MM/dd").format(Date())), rows(detail, R.id.ry_home_simple_state))
        assertEquals(2, recycler(detail, R.id.ry_home_photo).adapter!!.itemCount)
        assertEquals(listOf("业主: 李先生 13900000001", "设计师: 王明 13800000001", "工程部: 陈工 13800000003",
                "商家客服: 刘芳 13800000002", "亲友: 李太太 13900000011"), rows(detail, R.id.ry_home_linkman))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tv_add_worker).visibility)
        val fragment = siteFragment(main)
        assertTrue(unread > 0)
        assertEquals(unread, badgeOf(fragment, "chatBadge"))
        groupMessage("1")
        waitUntil("badge counts a new message") { badgeOf(fragment, "chatBadge") == unread + 1 }

        recycler(detail, R.id.ry_home_linkman).getChildAt(0).findViewById<View>(R.id.link_tel).performClick()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13900000001", dial.dataString)

        detail.findViewById<View>(R.id.rl_home_btn_chat).performClick()
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(MyChatActivity::class.java.name, chat.component!!.className)
        assertEquals("1", chat.getStringExtra("identify"))
        assertEquals(TIMConversationType.Group, chat.getSerializableExtra("type"))

        detail.findViewById<View>(R.id.back).performClick()
        waitUntil("back on the list") { siteTab(main).childFragmentManager.fragments.none { it is HomeManagerFragment } }
    }

    @Test
    fun finishedSiteRefusesChatNoticesAndWorkersAndIsRead() {
        val main = openMain("13800000001")
        val list = list(main)
        waitRows(list, 3)
        chooseStatus(list, "已完成")
        waitUntil("finished sites") { rows(list).firstOrNull()?.startsWith("翠湖天地") == true }
        groupMessage("3")
        val detail = openSite(main, 0)
        waitUntil("group 3 read") { unread("3") == 0 }
        val fragment = siteFragment(main)
        assertEquals(0, badgeOf(fragment, "chatBadge"))
        for (id in intArrayOf(R.id.rl_home_btn_chat, R.id.rl_home_btn_project_confirm, R.id.tv_add_worker)) {
            ShadowToast.reset()
            detail.findViewById<View>(id).performClick()
            assertEquals("该工地已施工结束，无法进行操作", toast())
        }
        assertNull(shadowOf(main).nextStartedActivity)
        assertNull(shadowOf(main.application).latestPopupWindow)
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog())
    }
}
