package com.zalrevo.business.chat

import android.app.Activity
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt
import com.zalrevo.business.AppTest
import com.zalrevo.business.main.login.FirstActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import q.rorbin.badgeview.Badge
import java.util.concurrent.TimeUnit

/** Screens of the messages, consults and followed users, started from the launcher; timers on [clock]. */
abstract class ChatBase : AppTest() {
    val clock = TestScheduler()

    /** The IM service starts empty too: no conversations, remarks or login. */
    @Before
    fun freshIm() {
        TIMManager.getInstance().logout(null)
        for ((owner, field) in listOf(TIMManager.getInstance() to "registry", TIMFriendshipManagerExt.getInstance() to "remarks"))
            (owner.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(owner) as MutableMap<*, *>).clear()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun plainRx() = RxJavaPlugins.reset()

    /** Logs in, starts the launcher and the screen it routes to, and waits for the IM login. */
    fun <T : Activity> launch(phone: String, cls: Class<T>): ActivityController<T> {
        loginAs(phone)
        Robolectric.buildActivity(FirstActivity::class.java).setup()
        val c = next(cls)
        waitUntil("IM login") { TIMManager.getInstance().loginUser != null }
        return c
    }

    /** The next activity the app starts (by an activity or the application), once it is asked for. */
    fun <T : Activity> next(cls: Class<T>): ActivityController<T> {
        val started = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil("start of ${cls.simpleName}") { started.peekNextStartedActivity() != null }
        val intent = started.nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    fun <T : Fragment> fragment(a: FragmentActivity, cls: Class<T>): T {
        fun find(fm: FragmentManager): Fragment? = fm.fragments.firstOrNull { cls.isInstance(it) }
            ?: fm.fragments.asSequence().mapNotNull { find(it.childFragmentManager) }.firstOrNull()
        waitUntil(cls.simpleName) { find(a.supportFragmentManager) != null }
        return cls.cast(find(a.supportFragmentManager))
    }

    fun badge(owner: Any, field: String): Int {
        var v = owner.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(owner)
        if (v is Lazy<*>) v = v.value
        return (v as Badge?)?.badgeNumber ?: -1
    }

    fun <T : View> find(root: View, cls: Class<T>): T? = if (cls.isInstance(root)) cls.cast(root)
    else (root as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it), cls) }.firstOrNull() }

    /** utilcode's ToastUtils shows its text in the toast's own view. */
    fun click(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets requests in flight end, the timers run for [seconds], and the requests they start come back. */
    fun tick(seconds: Long) {
        repeat(4) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
    }

    /** A request of another user of the backend, with that user's own login. */
    fun other(phone: String, method: String, path: String) {
        fun call(m: String, p: String, body: String, token: String? = null) = OkHttpClient().newCall(Request.Builder()
            .url("http://127.0.0.1:${backend.port}/$p").method(m, RequestBody.create(MediaType.parse("application/json"), body))
            .apply { token?.let { header("Authorization", it) } }.build()).execute().body()!!.string()
        call(method, path, "{}", JSON.parseObject(call("POST", "user/user/login", "{\"phone\":\"$phone\",\"password\":\"123456\"}"))
            .getJSONObject("data").getString("token"))
    }
}
