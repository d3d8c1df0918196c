package com.zalrevo.business.main

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.tencent.imsdk.TIMConversationType.C2C
import com.tencent.imsdk.TIMConversationType.Group
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.presentation.event.RefreshEvent
import com.zalrevo.business.MainActivity
import com.zalrevo.business.MainFragment
import com.zalrevo.business.R
import com.zalrevo.business.api.UserService
import com.zalrevo.business.main.cache.ChatUserCache
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.chat.ChatHomeFragment
import com.zalrevo.business.main.chat.MyChatStart
import com.zalrevo.business.main.eventbus.NewMessageEvent
import com.zalrevo.business.main.login.LoginActivity
import com.zalrevo.business.main.materials.ServerUserCenterFragment
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.main.server.MainServerActivity
import com.zalrevo.business.main.server.MainServerFragment
import com.zalrevo.business.main.server.consult.ConsultFragment
import com.zalrevo.business.main.server.link.LinkListFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 7, 22, 30 and 33: the main screens, the service-staff home, the IM session and the push. */
class MainScreenTest : ScreenTest() {

    private val im get() = TIMManager.getInstance()

    /** Job 7: a merchant's tabs, the unread badge, a fragment opened over the tabs, back. */
    @Test
    fun merchantMainScreen() {
        val main = launch("13800000002", MainActivity::class.java)
        waitUntil("IM login with the cached chat user") { im.loginUser == "u1002" }
        val tabs = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        val (sites, messages, user) = tabs.childFragmentManager.fragments
        assertTrue(sites.isVisible && messages.isHidden && user.isHidden)
        click(main, R.id.tv_tab_message)
        assertTrue(messages.isVisible && sites.isHidden)
        println("messages tab shows: ${texts(messages.view!!)}")

        im.deliver("u1002", C2C, "u1006", "u1006", "瓷砖到货了吗")
        im.deliver("u1002", C2C, "u1007", "u1007", "地板怎么卖")
        im.deliver("u1002", Group, "site-1", "u1001", "group messages are not counted")
        waitUntil("unread badge 2") { badge(tabs) == 2 }

        click(messages.view!!, R.id.execute)
        val started = main.supportFragmentManager.fragments.filterIsInstance<LinkListFragment>().single()
        assertTrue(started.isVisible && tabs.isHidden)
        main.onBackPressed()
        waitUntil("back to the tabs") { tabs.isVisible && main.supportFragmentManager.fragments.none { it is LinkListFragment } }

        main.onBackPressed()
        assertEquals(main.getString(R.string.back_remind), toast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /** Job 22: the service staff's entries open over the home and back returns; the unread badge. */
    @Test
    fun serviceStaffHome() {
        val home = launch("13800000004", MainServerActivity::class.java)
        waitUntil("IM login") { im.loginUser == "u1004" }
        val fm = home.supportFragmentManager
        val root = fm.fragments.filterIsInstance<MainServerFragment>().single()
        println("service home shows: ${texts(home)}")
        im.deliver("u1004", C2C, "u1007", "u1007", "报价多少")
        waitUntil("unread badge 1") { badge(root) == 1 }

        for ((id, screen) in listOf(R.id.tv_server_consult to ConsultFragment::class.java,
                R.id.tv_server_link to LinkListFragment::class.java,
                R.id.tv_server_user to ServerUserCenterFragment::class.java)) {
            click(home, id)
            val top = fm.fragments.filterIsInstance(screen).single()
            assertTrue(top.isVisible && root.isHidden)
            println("${screen.simpleName} shows: ${texts(top.view!!)}")
            if (top is ServerUserCenterFragment) assertTrue(texts(top.view!!).contains("周客服"))
            home.onBackPressed()
            waitUntil("back from ${screen.simpleName}") { root.isVisible && fm.backStackEntryCount == 1 && !top.isAdded }
        }
        click(home, R.id.tv_server_message)
        val chat = fm.fragments.filterIsInstance<ChatHomeFragment>().single()
        val back = chat.view!!.findViewById<View>(R.id.back)
        assertTrue(back.isShown)
        back.performClick()
        waitUntil("back from the messages") { root.isVisible && fm.backStackEntryCount == 1 }
    }

    /** Job 30: a refused IM login (no valid sig) resets the chat user through the backend and logs in again. */
    @Test
    fun refusedImLoginResetsTheChatUser() {
        loginAs("13800000001")
        ChatUserCache.getInstance().loginUser.usersig = null
        open(MainActivity::class.java)
        waitUntil("IM login after the reset") { im.loginUser == "u1001" }
        val sig = ChatUserCache.getInstance().loginUser.usersig
        val held = RetrofitManager.getRetrofit().create(UserService::class.java).getUserInfo(1001).blockingFirst()
        assertEquals(held.userInfoCommon!!.chatPwd, sig)
    }

    /** Job 30: one reset per session: after it, a refused login is not reset again. */
    @Test
    fun chatUserIsResetOnlyOnce() {
        loginAs("13800000001")
        ChatUserCache.getInstance().loginUser.usersig = ""
        val session = MyChatStart()
        session.navToHome()
        waitUntil("IM login after the reset") { im.loginUser == "u1001" }
        im.logout(null)
        ChatUserCache.getInstance().loginUser.usersig = ""
        session.navToHome()
        settle(1000)
        assertNull(im.loginUser)
        assertEquals("", ChatUserCache.getInstance().loginUser.imUserPsw)
    }

    /** Job 30: bursts of new messages and refreshes reach the screens as one NewMessageEvent each. */
    @Test
    fun newMessagesAreDebounced() {
        loginAs("13800000003")
        MyChatStart().navToHome()
        waitUntil("IM login") { im.loginUser == "u1003" }
        val events = ArrayList<NewMessageEvent>()
        val screen = object {
            @Subscribe(threadMode = ThreadMode.MAIN)
            fun on(event: NewMessageEvent) {
                events.add(event)
            }
        }
        EventBus.getDefault().register(screen)
        im.deliver("u1003", C2C, "u1001", "u1001", "明天验收")
        waitUntil("a NewMessageEvent") { events.isNotEmpty() }
        settle(1000)
        // Sessions of earlier screens of this JVM are still listening: each posts its own event.
        val sessions = events.size
        events.clear()
        repeat(3) { im.deliver("u1003", C2C, "u1001", "u1001", "第${it}条") }
        settle(100)
        assertTrue(events.isEmpty())
        settle(1200)
        assertEquals(sessions, events.size)
        events.clear()
        RefreshEvent.getInstance().onRefresh()
        RefreshEvent.getInstance().onRefresh()
        settle(1200)
        assertEquals(sessions, events.size)
        EventBus.getDefault().unregister(screen)
    }

    /** Job 30: IM error 6208 (signed in elsewhere) logs out to the login screen. */
    @Test
    fun imError6208LogsOut() {
        val main = launch("13800000001", MainActivity::class.java)
        waitUntil("IM login") { im.loginUser == "u1001" }
        MyChatStart().onError(6208, "kicked off")
        assertNull(im.loginUser)
        assertFalse(UserCache.isLogin())
        assertNull(ChatUserCache.getInstance().loginUser.imUserName)
        assertTrue(main.isFinishing)
        val login = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
    }

    /** Job 33: a peer's new message posts one notification, titled with the sender's nickname once known. */
    @Test
    fun newMessagePostsANotification() {
        launch("13800000001", MainActivity::class.java)
        waitUntil("IM login") { im.loginUser == "u1001" }
        val notices = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        fun shown(what: String) = notices.allNotifications.map {
            "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}"
        }.also { println("$what: $it") }
        im.deliver("u1001", C2C, "u1006", "u1006", "水电什么时候开始")
        waitUntil("a notification") { notices.allNotifications.isNotEmpty() }
        shown("first push")
        waitUntil("the sender fetched") { ChatUserCache.getInstance().getUser("u1006") != null }
        im.deliver("u1001", C2C, "u1006", "u1006", "明天可以吗")
        waitUntil("the second push") { shown("second push") == listOf("李先生: 明天可以吗") }
    }
}
