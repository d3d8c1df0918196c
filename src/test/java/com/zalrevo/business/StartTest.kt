package com.zalrevo.business

import android.content.Intent
import com.zalrevo.business.main.login.FirstActivity
import com.zalrevo.business.main.server.MainServerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 1: the application starts and the launcher shows; a logged-in user is routed by type. */
class StartTest : AppTest() {

    @Test
    fun launcherShowsItsTwoButtons() {
        val activity = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        val shown = texts(activity)
        println("FirstActivity shows: $shown")
        assertTrue(activity.findViewById<android.view.View>(R.id.iv_login_btn).isShown)
        assertTrue(activity.findViewById<android.view.View>(R.id.iv_login_new_user).isShown)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun loggedInUserIsRoutedByType() {
        loginAs("13800000004")
        val activity = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainServerActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
