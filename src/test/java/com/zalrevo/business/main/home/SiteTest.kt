package com.zalrevo.business.main.home

import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalrevo.business.AppTest
import com.zalrevo.business.MainActivity
import com.zalrevo.business.R
import com.zalrevo.business.main.cache.ChatUserCache
import com.zalrevo.business.main.login.FirstActivity
import com.tencent.imsdk.TIMManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shared steps of the site tests: the main screen from the launcher, its site list and a site's detail. */
abstract class SiteTest : AppTest() {

    /** Logs in and opens the main screen as the launcher routes the user (type 4 reaches it after authentication). */
    fun openMain(phone: String): MainActivity {
        val type = loginAs(phone).type
        val intent = if (type == 4) null else shadowOf(Robolectric.buildActivity(FirstActivity::class.java).setup().get()).nextStartedActivity
        val main = (if (intent == null) Robolectric.buildActivity(MainActivity::class.java) else Robolectric.buildActivity(MainActivity::class.java, intent)).setup().get()
        waitUntil("IM login") { ChatUserCache.getInstance().loginUser != null && TIMManager.getInstance().loginUser == ChatUserCache.getInstance().loginUser.chatAccount }
        return main
    }

    private fun Fragment.child(c: Class<*>) = childFragmentManager.fragments.first { c.isInstance(it) }

    fun siteTab(main: MainActivity) = main.supportFragmentManager.fragments.first { it is com.zalrevo.business.MainFragment }
            .child(com.zalrevo.business.main.main.FirstFragment::class.java)

    fun list(main: MainActivity) = siteTab(main).child(HomeMangerListFragment::class.java).view!!

    fun siteFragment(main: MainActivity) = siteTab(main).child(HomeManagerFragment::class.java)

    fun recycler(root: View, id: Int = R.id.recycler) = root.findViewById<RecyclerView>(id)

    /** Texts of the rows the list shows, one string per row. */
    fun rows(root: View, id: Int = R.id.recycler): List<String> {
        val r = recycler(root, id)
        return (0 until r.childCount).map { texts(r.getChildAt(it)).joinToString(" ") }
    }

    fun waitRows(root: View, n: Int, id: Int = R.id.recycler) = waitUntil("$n rows, have ${rows(root, id)}") {
        recycler(root, id).adapter?.itemCount?.let { count -> count >= n && rows(root, id).size >= n } == true
    }

    /** Chooses an entry of the status filter as a user taps it. */
    fun chooseStatus(list: View, name: String) {
        list.findViewById<View>(R.id.item_text_01).performClick()
        val panel = recycler(list, R.id.item_content_01)
        waitUntil("status panel") { panel.childCount == 3 }
        (0 until panel.childCount).map { panel.getChildAt(it) as TextView }.first { it.text == name }.performClick()
    }

    /** Pulls the refresh layout down as a user's swipe would. */
    fun pull(layout: SwipeRefreshLayout) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
        layout.isRefreshing = true
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Opens the site of the list's row at position and waits for its detail. */
    fun openSite(main: MainActivity, position: Int): View {
        recycler(list(main)).getChildAt(position).performClick()
        waitUntil("site detail") { siteTab(main).childFragmentManager.fragments.any { it is HomeManagerFragment && it.view != null } }
        val d = siteFragment(main).view!!
        waitUntil("site loaded") { !d.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh).isRefreshing }
        return d
    }
}

/** The number on a fragment's badge (held in a lazy property). */
fun badgeOf(fragment: Any, property: String) = (fragment.javaClass.getDeclaredField("$property\$delegate")
        .apply { isAccessible = true }.get(fragment) as Lazy<*>).value.let { (it as q.rorbin.badgeview.Badge).badgeNumber }

fun unread(peer: String) = com.tencent.imsdk.ext.message.TIMConversationExt(
        TIMManager.getInstance().getConversation(com.tencent.imsdk.TIMConversationType.Group, peer)).unreadMessageNum.toInt()
