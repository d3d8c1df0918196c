package com.zalrevo.business

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v4.app.*
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tencent.imsdk.*
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt
import com.tencent.qcloud.presentation.event.*
import com.tencent.qcloud.timchat.utils.PushUtil
import com.zalrevo.backend.BackendServer
import com.zalrevo.business.api.UserService
import com.zalrevo.business.main.cache.*
import com.zalrevo.business.main.data.UserInfo
import com.zalrevo.business.main.home.*
import com.zalrevo.business.main.login.*
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import com.zalrevo.business.main.request.*
import com.zalrevo.business.request.user.LoginParameter
import okhttp3.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import q.rorbin.badgeview.Badge

/**
 * Base of the app's tests: the backend stand-in runs in-process, starts each test from its seed,
 * and the app's base_url setting points at it; the user caches and the IM service start empty.
 * Steps through the app as a user takes them: the launcher, clicks, typing, screens and lists.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val backend: BackendServer by lazy { BackendServer.start(0) }
    }

    @Before
    fun fresh() {
        SPUtils.getInstance().put(Constants.SP_BASE_URL, "http://127.0.0.1:${backend.port}/")
        // requests an earlier test left running end with the login they were sent with
        requestsDone()
        backend.reset()
        UserCache.getInstance().clearCache()
        ChatUserCache.getInstance().clearCache()
        // The IM service holds no login, conversations or remarks, and nothing of an earlier test
        // listens to it: only MessageEvent, as in a new process, and PushUtil joins it anew.
        val im = TIMManager.getInstance()
        im.logout(null)
        for ((owner, name) in listOf(im to "registry", TIMFriendshipManagerExt.getInstance() to "remarks"))
            (field(owner, name) as MutableMap<*, *>).clear()
        (field(im, "listeners") as MutableList<*>).removeIf { it !== MessageEvent.getInstance() }
        MessageEvent.getInstance().deleteObservers()
        RefreshEvent.getInstance().deleteObservers()
        PushUtil::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun logOut() {
        UserCache.getInstance().clearCache()
    }

    private fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, while the app's requests run on their threads. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Waits until the app's HTTP client has had no request running or queued for three looks in a row. */
    fun requestsDone() {
        var quiet = 0
        waitUntil("requests done") {
            val idle = (RetrofitManager.getRetrofit().callFactory() as OkHttpClient).dispatcher().run { runningCallsCount() == 0 && queuedCallsCount() == 0 }
            quiet = if (idle) quiet + 1 else 0
            quiet == 3
        }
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

    /** A request of another user of the backend, with that user's own login. */
    fun other(phone: String, method: String, path: String, body: String = "{}") {
        fun call(m: String, p: String, body: String, token: String? = null) = OkHttpClient().newCall(Request.Builder()
            .url("http://127.0.0.1:${backend.port}/$p").method(m, RequestBody.create(MediaType.parse("application/json"), body))
            .apply { token?.let { header("Authorization", it) } }.build()).execute().body()!!.string()
        call(method, path, body, JSON.parseObject(call("POST", "user/user/login", "{\"phone\":\"$phone\",\"password\":\"123456\"}"))
            .getJSONObject("data").getString("token"))
    }

    /** Pulls the refresh layout down as a user's swipe would. */
    fun pull(layout: SwipeRefreshLayout) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
        layout.isRefreshing = true
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The intent of the next activity the app starts (waiting for it), which must be [cls]. */
    fun started(cls: Class<out Activity>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil("start of ${cls.simpleName}") { app.peekNextStartedActivity() != null }
        return app.nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
    }

    /** The next activity the app starts, created as the system would. */
    fun <T : Activity> next(cls: Class<T>): ActivityController<T> = Robolectric.buildActivity(cls, started(cls)).setup()

    /**
     * Logs in, opens the launcher and the screen it routes the user to (an engineer, type 4, through
     * AuthenticationActivity, which sends them on), and waits for the IM login.
     */
    fun <T : Activity> launch(phone: String, cls: Class<T>): ActivityController<T> {
        val type = loginAs(phone).type
        Robolectric.buildActivity(FirstActivity::class.java).setup()
        if (type == 4) next(AuthenticationActivity::class.java)
        return next(cls).also {
            waitUntil("IM login") { TIMManager.getInstance().loginUser?.equals(ChatUserCache.getInstance().loginUser?.chatAccount) == true }
        }
    }

    /** The launcher, then its login button. */
    fun launchLogin(): LoginActivity {
        click(Robolectric.buildActivity(FirstActivity::class.java).setup().get(), R.id.iv_login_btn)
        return next(LoginActivity::class.java).get()
    }

    fun <T : Fragment> find(fm: FragmentManager, cls: Class<T>): T? =
        fm.fragments.firstNotNullOfOrNull { if (cls.isInstance(it)) cls.cast(it) else find(it.childFragmentManager, cls) }

    /** The fragment of [cls] in the activity (or in a fragment of it), once there. */
    fun <T : Fragment> fragment(a: FragmentActivity, cls: Class<T>): T {
        waitUntil(cls.simpleName) { find(a.supportFragmentManager, cls) != null }
        return find(a.supportFragmentManager, cls)!!
    }

    fun <T : View> find(root: View, cls: Class<T>): T? = if (cls.isInstance(root)) cls.cast(root)
    else (root as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it), cls) }.firstOrNull() }

    /** The view [id] of an activity, fragment, dialog or view. */
    fun view(of: Any, id: Int): View = when (of) {
        is Activity -> of.findViewById<View>(id)
        is Fragment -> of.view!!.findViewById<View>(id)
        is Dialog -> of.findViewById<View>(id)
        else -> (of as View).findViewById<View>(id)
    }

    fun click(v: View) {
        v.performClick()
        idle()
    }

    fun click(of: Any, id: Int) = click(view(of, id))

    fun type(of: Any, id: Int, text: String) = (view(of, id) as TextView).setText(text)

    /** The texts of the views [ids], joined by spaces. */
    fun text(of: Any, vararg ids: Int) = ids.joinToString(" ") { (view(of, it) as TextView).text }

    /** The latest toast's text; utilcode's ToastUtils shows it in a view of its own. */
    fun toast(): String? {
        idle()
        return ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString() } ?: ShadowToast.getTextOfLatestToast()?.toString()
    }

    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    fun recycler(of: Any, id: Int = R.id.recycler) = view(of, id) as RecyclerView

    fun data(r: RecyclerView): List<Any?> = (r.adapter as BaseQuickAdapter<*, *>).data

    /** The laid-out row of the adapter position, once there. */
    fun row(r: RecyclerView, position: Int): View {
        waitUntil("row $position") { r.findViewHolderForAdapterPosition(position) != null }
        return r.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Texts of the rows laid out, one string a row. */
    fun rows(of: Any, id: Int = R.id.recycler) = recycler(of, id).let { r -> (0 until r.childCount).map { texts(r.getChildAt(it)).joinToString(" ") } }

    fun waitRows(of: Any, n: Int, id: Int = R.id.recycler) = waitUntil("$n rows, have ${rows(of, id)}") {
        recycler(of, id).adapter?.itemCount?.let { it >= n && rows(of, id).size >= n } == true
    }

    /** The number on a badge held in a field or a lazy property of [owner]; -1 without one. */
    fun badge(owner: Any, name: String): Int {
        var v = owner.javaClass.declaredFields.first { it.name == name || it.name == "$name\$delegate" }.apply { isAccessible = true }.get(owner)
        if (v is Lazy<*>) v = v.value
        return (v as Badge?)?.badgeNumber ?: -1
    }

    fun unread(peer: String, type: TIMConversationType) =
        TIMConversationExt(TIMManager.getInstance().getConversation(type, peer)).unreadMessageNum.toInt()

    /** The main screen's site list. */
    fun siteList(main: FragmentActivity) = fragment(main, HomeMangerListFragment::class.java).view!!

    /** Taps the site row at [index] of the main screen's list and waits for the site's detail, loaded. */
    fun openSite(main: FragmentActivity, index: Int): View {
        click(row(recycler(siteList(main)), index))
        val site = { find(main.supportFragmentManager, HomeManagerFragment::class.java)?.view }
        waitUntil("site detail") {
            site()?.let { text(it, R.id.tv_address).isNotEmpty() && !(view(it, R.id.sl_home_refresh) as SwipeRefreshLayout).isRefreshing } == true
        }
        return site()!!
    }
}
