package com.zalrevo.business

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.zalrevo.backend.BackendServer
import com.zalrevo.business.api.UserService
import com.zalrevo.business.main.cache.ChatUserCache
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.data.UserInfo
import com.zalrevo.business.main.request.Constants
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.user.LoginParameter
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Base of the app's tests: the backend stand-in runs in-process, starts each test from its seed,
 * and the app's base_url setting points at it; the user caches start empty.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val backend: BackendServer by lazy { BackendServer.start(0) }
    }

    @Before
    fun pointAtBackend() {
        backend.reset()
        SPUtils.getInstance().put(Constants.SP_BASE_URL, "http://127.0.0.1:${backend.port}/")
        UserCache.getInstance().clearCache()
        ChatUserCache.getInstance().clearCache()
    }

    @After
    fun logOut() {
        UserCache.getInstance().clearCache()
    }

    /** Runs the main looper until [done] holds, while the app's requests run on their threads. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Logs in through the app's own service and cache, as LoginActivity does. */
    fun loginAs(phone: String, password: String = "123456"): UserInfo {
        val parameter = LoginParameter()
        parameter.phone = phone
        parameter.password = password
        val user = RetrofitManager.getRetrofit().create(UserService::class.java).login(parameter).blockingFirst()
        UserCache.getInstance().setEntry(user)
        return user
    }

    /** The latest toast's text; utilcode's ToastUtils shows it in a view of its own. */
    fun toast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString() } ?: ShadowToast.getTextOfLatestToast()?.toString()
    }

    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
