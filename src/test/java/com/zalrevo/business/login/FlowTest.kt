package com.zalrevo.business.login

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.zalrevo.business.AppTest
import com.zalrevo.business.R
import com.zalrevo.business.main.login.FirstActivity
import com.zalrevo.business.main.login.LoginActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Steps a user takes through the screens: clicks, typing, the screens and fragments that open. */
abstract class FlowTest : AppTest() {

    fun Activity.view(id: Int): View = findViewById(id)
    fun Fragment.view(id: Int): View = view!!.findViewById(id)
    fun View.text() = (this as TextView).text.toString()
    fun View.type(text: String) = (this as TextView).setText(text)

    /** The screen [from] started last must be [cls]; waits for it when it follows a request. */
    fun <T : Activity> started(from: Activity, cls: Class<T>): Intent {
        waitUntil("${cls.simpleName} started") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

    fun <T : Activity> open(from: Activity, cls: Class<T>): T = open(cls, started(from, cls))

    /** The launcher, then its login button. */
    fun launchLogin(): LoginActivity {
        val first = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        first.view(R.id.iv_login_btn).performClick()
        return open(first, LoginActivity::class.java)
    }

    inline fun <reified F : Fragment> shown(activity: FragmentActivity): F {
        waitUntil("${F::class.java.simpleName} shown") {
            activity.supportFragmentManager.fragments.any { it is F && it.isVisible }
        }
        return activity.supportFragmentManager.fragments.first { it is F } as F
    }

    inline fun <reified F : Fragment> none(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.none { it is F && it.isVisible }
}
