/*
 * Tests the screens a logged-in user reaches: the merchant's tabbed main screen, the service
 * staff's home, and the IM login with its retry when the chat signature is refused. It also covers
 * the debounce of new-message events, the forced logout on IM error 6208, and the notification for
 * a peer's message. Messages are injected through deliver on the IM manager, and several checks
 * wait for asynchronous badges, events or notifications. settle runs the main looper against the
 * wall clock, because the debounce counts real time, not looper time.
 */
package com.zalrevo.business.main

import android.app.*
import android.content.*
import com.tencent.imsdk.TIMConversationType.*
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.presentation.event.RefreshEvent
import com.tencent.qcloud.timchat.ui.C2CConversationFragment
import com.zalrevo.business.*
import com.zalrevo.business.api.UserService
import com.zalrevo.business.main.cache.*
import com.zalrevo.business.main.chat.*
import com.zalrevo.business.main.eventbus.NewMessageEvent
import com.zalrevo.business.main.login.*
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.main.server.*
import com.zalrevo.business.main.server.consult.ConsultFragment
import com.zalrevo.business.main.server.link.LinkListFragment
import org.greenrobot.eventbus.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Jobs 7, 22, 30 and 33: the main screens, the service-staff home, the IM session and the push. */
class MainScreenTest : AppTest() {

    /**
     * A getter, so each use reads the current instance.
     */
    private val im get() = TIMManager.getInstance()

    /** Runs the main looper for [ms] of real time, which the debounce counts. */
    private fun settle(ms: Long) {
        // Sleeping 20 ms between idles lets real time pass while queued work keeps running; the
        // loop can run past ms by up to one sleep.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }

    /** A merchant's tabs, the unread badge, a fragment opened over the tabs, back. */
    @Test
    fun merchantMainScreen() {
        val main = launch("13800000002", MainActivity::class.java).get()
        val tabs = fragment(main, MainFragment::class.java)
        // Destructures the first three child fragments in their added order, which the test takes
        // to be the sites, messages and user tabs.
        val (sites, messages, user) = tabs.childFragmentManager.fragments
        assertTrue(sites.isVisible && messages.isHidden && user.isHidden)
        click(main, R.id.tv_tab_message)
        assertTrue(messages.isVisible && sites.isHidden)

        im.deliver("u1002", C2C, "u1006", "u1006", "瓷砖到货了吗")
        im.deliver("u1002", C2C, "u1007", "u1007", "地板怎么卖")
        // The group message must not count, so the two C2C messages give a badge of 2.
        im.deliver("u1002", Group, "site-1", "u1001", "group messages are not counted")
        waitUntil("unread badge 2") { badge(tabs, "messageBadge") == 2 }

        click(messages, R.id.execute)
        val started = fragment(main, LinkListFragment::class.java)
        assertTrue(started.isVisible && tabs.isHidden)
        main.onBackPressed()
        waitUntil("back to the tabs") { tabs.isVisible && find(main.supportFragmentManager, LinkListFragment::class.java) == null }

        // Two backs on the tabs: the first only shows the reminder toast, the second finishes the
        // activity.
        main.onBackPressed()
        assertEquals(main.getString(R.string.back_remind), toast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /** The service staff's entries open over the home and back returns; the unread badge. */
    @Test
    fun serviceStaffHome() {
        val home = launch("13800000004", MainServerActivity::class.java).get()
        val fm = home.supportFragmentManager
        val root = fragment(home, MainServerFragment::class.java)
        im.deliver("u1004", C2C, "u1007", "u1007", "报价多少")
        waitUntil("unread badge 1") { badge(root, "messageBadge") == 1 }

        click(home, R.id.tv_server_consult)
        val top = fragment(home, ConsultFragment::class.java)
        assertTrue(top.isVisible && root.isHidden)
        home.onBackPressed()
        // The one remaining back stack entry is the home itself, once the consult fragment is
        // gone.
        waitUntil("back from the consults") { root.isVisible && fm.backStackEntryCount == 1 && !top.isAdded }
        click(home, R.id.tv_server_message)
        val back = view(fragment(home, ChatHomeFragment::class.java), R.id.back)
        assertTrue(back.isShown)
        click(back)
        // the conversation list leaves with the messages screen that holds it
        waitUntil("back from the messages") { root.isVisible && fm.backStackEntryCount == 1 && find(fm, C2CConversationFragment::class.java) == null }
    }

    /** A refused IM login (no valid sig) resets the chat user through the backend and logs in again, once a session. */
    @Test
    fun refusedImLoginResetsTheChatUserOnce() {
        loginAs("13800000001")
        // Clearing the signature makes the IM login fail, which should trigger a reset through the
        // backend.
        ChatUserCache.getInstance().loginUser.usersig = null
        Robolectric.buildActivity(FirstActivity::class.java).setup()
        val main = next(MainActivity::class.java).get()
        waitUntil("IM login after the reset") { im.loginUser == "u1001" }
        val held = RetrofitManager.getRetrofit().create(UserService::class.java).getUserInfo(1001).blockingFirst()
        // The cached signature now equals the chatPwd the backend holds, so it was fetched again.
        assertEquals(held.userInfoCommon!!.chatPwd, ChatUserCache.getInstance().loginUser.usersig)

        im.logout(null)
        ChatUserCache.getInstance().loginUser.usersig = ""
        (MainActivity::class.java.getDeclaredField("chatStart").apply { isAccessible = true }.get(main) as MyChatStart).navToHome()
        requestsDone()
        // A second refusal in the same session does not reset again, so the IM stays logged out
        // and imUserPsw stays empty.
        assertNull(im.loginUser)
        assertEquals("", ChatUserCache.getInstance().loginUser.imUserPsw)
    }

    /** Bursts of new messages and refreshes reach the screens as one NewMessageEvent each. */
    @Test
    fun newMessagesAreDebounced() {
        loginAs("13800000003")
        MyChatStart().navToHome()
        waitUntil("IM login") { im.loginUser == "u1003" }
        settle(600) // a debounce an earlier test's session started runs out
        val events = ArrayList<NewMessageEvent>()
        val screen = object {
            @Subscribe(threadMode = ThreadMode.MAIN)
            fun on(event: NewMessageEvent) {
                events.add(event)
            }
        }
        EventBus.getDefault().register(screen)
        // Three messages in quick succession: after 100 ms no event has been posted yet, and after
        // a further 1.2 s exactly one has.
        repeat(3) { im.deliver("u1003", C2C, "u1001", "u1001", "第${it}条") }
        settle(100)
        assertTrue(events.isEmpty())
        settle(1200)
        assertEquals(1, events.size)
        events.clear()
        // Two refreshes in a row are merged the same way.
        RefreshEvent.getInstance().onRefresh()
        RefreshEvent.getInstance().onRefresh()
        settle(1200)
        assertEquals(1, events.size)
        EventBus.getDefault().unregister(screen)
    }

    /** IM error 6208 (signed in elsewhere) logs out to the login screen. */
    @Test
    fun imError6208LogsOut() {
        val main = launch("13800000001", MainActivity::class.java).get()
        requestsDone()
        // Calls the error callback directly with the code, without going through the SDK.
        MyChatStart().onError(6208, "kicked off")
        assertNull(im.loginUser)
        assertFalse(UserCache.isLogin())
        assertNull(ChatUserCache.getInstance().loginUser.imUserName)
        assertTrue(main.isFinishing)
        // New task plus clear task means the login screen replaces the whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started(LoginActivity::class.java).flags)
    }

    /** A peer's new message posts one notification, titled with the sender's nickname once known. */
    @Test
    fun newMessagePostsANotification() {
        launch("13800000001", MainActivity::class.java)
        val notices = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        fun shown() = notices.allNotifications.map {
            "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}"
        }
        im.deliver("u1001", C2C, "u1006", "u1006", "水电什么时候开始")
        waitUntil("a notification") { notices.allNotifications.isNotEmpty() }
        // The first notification may come before the sender's nickname is known; waiting for the
        // cached user lets the second one carry the nickname as its title.
        waitUntil("the sender fetched") { ChatUserCache.getInstance().getUser("u1006") != null }
        im.deliver("u1001", C2C, "u1006", "u1006", "明天可以吗")
        // Only one notification is listed, so the later message replaces the first rather than
        // adding to it.
        waitUntil("the second push") { shown() == listOf("李先生: 明天可以吗") }
    }
}
