/*
 * Tests a site's detail screen: its header, progress, photos and contacts, the unread group-chat
 * badge, dialing a contact, opening the group chat and a failed refresh. It then checks that a
 * finished site refuses chat, progress and new workers, while its unread group messages are still
 * cleared. groupMessage injects messages into the logged-in user's chat account, and
 * backend.failing makes a given request path fail.
 */
package com.zalrevo.business.main.home

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import com.tencent.imsdk.TIMConversationType.Group
import com.tencent.imsdk.TIMManager
import com.zalrevo.business.*
import com.zalrevo.business.main.cache.ChatUserCache
import com.zalrevo.business.main.chat.MyChatActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.userend.api.OrderService
import java.text.SimpleDateFormat
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** A site's detail. */
class SiteDetailTest : HomeBase() {

    // Delivers to the logged-in user's own chat account, so it must run after login; peer is the
    // group id.
    private fun groupMessage(peer: String) =
            TIMManager.getInstance().deliver(ChatUserCache.getInstance().loginUser.chatAccount, Group, peer, "u1006", "什么时候开工？")

    @Test
    fun designerSeesSiteCallsContactAndOpensGroupChat() {
        val main = launch("13800000001", MainActivity::class.java).get()
        // Sent before the site opens, so the badge starts at 1.
        groupMessage("1")
        val detail = openSite(main, 0)
        assertEquals("阳光花园3栋1单元502 李先生", text(detail, R.id.tv_address, R.id.tv_user_name))
        // the progress the backend seeded, under its date
        val seeded = RetrofitManager.retrofit.create(OrderService::class.java).projectProgressList(1001, 1).blockingFirst().single().operTime
        assertEquals(listOf("量房 " + SimpleDateFormat("yyyy/MM/dd").format(seeded)), rows(detail, R.id.ry_home_simple_state))
        assertEquals(2, recycler(detail, R.id.ry_home_photo).adapter!!.itemCount)
        assertEquals(listOf("业主: 李先生 13900000001", "设计师: 王明 13800000001", "工程部: 陈工 13800000003",
                "商家客服: 刘芳 13800000002", "亲友: 李太太 13900000011"), rows(detail, R.id.ry_home_linkman))
        assertEquals(View.VISIBLE, view(detail, R.id.tv_add_worker).visibility)
        val fragment = find(main.supportFragmentManager, HomeManagerFragment::class.java)!!
        assertEquals(1, badge(fragment, "chatBadge"))
        groupMessage("1")
        waitUntil("badge counts a new message") { badge(fragment, "chatBadge") == 2 }

        click(recycler(detail, R.id.ry_home_linkman).getChildAt(0), R.id.link_tel)
        val dial = shadowOf(main).nextStartedActivity
        // The first contact opens the dialer with that contact's number; no call is placed.
        assertEquals(Intent.ACTION_DIAL to "tel:13900000001", dial.action to dial.dataString)

        click(detail, R.id.rl_home_btn_chat)
        val chat = started(MyChatActivity::class.java)
        // The chat opens on the site's group, id "1", as a group conversation.
        assertEquals("1" to Group, chat.getStringExtra("identify") to chat.getSerializableExtra("type"))

        // a pull whose request fails: the error, and the spinner stops
        backend.failing += "order/order/1001/1"
        // Only that request path fails; the other requests keep working.
        val refresh = view(detail, R.id.sl_home_refresh) as SwipeRefreshLayout
        pull(refresh)
        waitUntil("spinner stops") { !refresh.isRefreshing }
        assertEquals("服务器异常，请稍后重试", toast())

        click(detail, R.id.back)
        // Back removes the detail fragment from the main screen.
        waitUntil("back on the list") { find(main.supportFragmentManager, HomeManagerFragment::class.java) == null }
    }

    @Test
    fun finishedSiteRefusesChatNoticesAndWorkersAndIsRead() {
        val main = launch("13800000001", MainActivity::class.java).get()
        val list = siteList(main)
        waitRows(list, 3)
        // Filters the list to finished sites; the first row is then the site opened below.
        chooseStatus(list, "已完成")
        waitUntil("finished sites") { rows(list).firstOrNull()?.startsWith("翠湖天地") == true }
        groupMessage("3")
        val detail = openSite(main, 0)
        // Opening a finished site still marks its group as read.
        waitUntil("group 3 read") { unread("3", Group) == 0 }
        assertEquals(0, badge(find(main.supportFragmentManager, HomeManagerFragment::class.java)!!, "chatBadge"))
        for (id in intArrayOf(R.id.rl_home_btn_chat, R.id.rl_home_btn_project_confirm, R.id.tv_add_worker)) {
            // Reset, so each check sees the toast that this click produced.
            ShadowToast.reset()
            click(detail, id)
            assertEquals("该工地已施工结束，无法进行操作", toast())
        }
        // None of the three taps started an activity, showed a popup or opened a dialog.
        assertNull(shadowOf(main).nextStartedActivity)
        assertNull(popup())
        assertNull(ShadowDialog.getLatestDialog())
    }
}
