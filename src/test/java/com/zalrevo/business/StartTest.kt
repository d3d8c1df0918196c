package com.zalrevo.business

import com.tencent.qcloud.timchat.ImInit
import com.zalrevo.business.app.AlertServer
import com.zalrevo.business.main.login.FirstActivity
import com.zalrevo.business.main.server.MainServerActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** The application starts and the launcher shows; a logged-in user is routed by type. */
class StartTest : AppTest() {

    @Test
    fun launcherShowsItsTwoButtons() {
        // the application's init: the dialog service started, the chat module set up, the event index installed
        val app = RuntimeEnvironment.getApplication()
        assertEquals(AlertServer::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertSame(app, ImInit.getContext())
        assertEquals(1, EventBus::class.java.getDeclaredField("indexCount").apply { isAccessible = true }.get(EventBus.getDefault()))
        val activity = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        println("FirstActivity shows: ${texts(activity)}")
        assertTrue(view(activity, R.id.iv_login_btn).isShown && view(activity, R.id.iv_login_new_user).isShown)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun loggedInUserIsRoutedByType() {
        loginAs("13800000004")
        val activity = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        started(MainServerActivity::class.java)
        assertTrue(activity.isFinishing)
    }
}
