package com.zalrevo.business.main

import android.app.Activity
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import com.tencent.imsdk.TIMManager
import com.zalrevo.business.AppTest
import com.zalrevo.business.main.login.FirstActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import q.rorbin.badgeview.Badge

/** Helpers of the main-screen and user-screen tests: start from the launcher and follow the app. */
abstract class ScreenTest : AppTest() {

    @Before
    fun imLoggedOut() = TIMManager.getInstance().logout(null)

    /** Logs in, opens the launcher and the screen it routes to. */
    fun <T : Activity> launch(phone: String, screen: Class<T>): T {
        loginAs(phone)
        return open(screen)
    }

    /** Opens the launcher and the screen it routes the cached user to. */
    fun <T : Activity> open(screen: Class<T>): T = next(Robolectric.buildActivity(FirstActivity::class.java).setup().get(), screen)

    /** The activity the app started last, created as the system would. */
    fun <T : Activity> next(from: Activity, screen: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent?.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(activity: Activity, id: Int) = click(activity.window.decorView, id)

    /** Runs the main looper for [ms] of real time (debounces and requests keep running). */
    fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The number on the fragment's unread badge (its lazily bound messageBadge). */
    fun badge(fragment: Fragment): Int {
        val field = fragment.javaClass.getDeclaredField("messageBadge\$delegate").apply { isAccessible = true }
        return ((field.get(fragment) as Lazy<*>).value as Badge).badgeNumber
    }

    fun <V : View> find(root: View, type: Class<V>): V? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }
}
