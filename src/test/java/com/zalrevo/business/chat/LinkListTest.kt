/*
 * Tests LinkListFragment, the followed-user list of staff 13800000004 in MainServerActivity, and
 * its SearchLinkActivity. A row that starts a letter group also shows that letter, so in
 * texts(rows) the letters and names are interleaved. The second test sets up its own follows
 * through UserService before the list opens, which gives a first page of five rows and a second
 * page loaded on scroll. The third test drives the search field through its IME action.
 */
package com.zalrevo.business.chat

import android.support.v4.widget.SwipeRefreshLayout
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.gjiazhe.wavesidebar.WaveSideBar
import com.zalrevo.business.R
import com.zalrevo.business.api.UserService
import com.zalrevo.business.main.chat.MyChatActivity
import com.zalrevo.business.main.data.LinkMan
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.main.server.MainServerActivity
import com.zalrevo.business.main.server.link.*
import org.junit.Assert.*
import org.junit.Test

/** Followed users of the service staff, and their search screen. */
class LinkListTest : ChatBase() {
    private lateinit var list: LinkListFragment
    /**
     * This is a getter, so each use finds the RecyclerView again in the fragment's current view.
     */
    private val rows get() = recycler(list, R.id.rv_link)

    private fun open() {
        val main = launch("13800000004", MainServerActivity::class.java).get()
        click(main, R.id.tv_server_link)
        list = fragment(main, LinkListFragment::class.java)
    }

    @Test
    fun followedUsersGroupedByInitial() {
        open()
        waitUntil("2 followed users") { texts(rows).containsAll(listOf("孙先生", "赵姐")) }
        // the server sends 赵姐 before 孙先生
        assertEquals(listOf("S", "孙先生", "Z", "赵姐"), texts(rows).take(4))
        click(rows.getChildAt(1))
        assertEquals("u1007", next(MyChatActivity::class.java).get().intent.getStringExtra("identify"))
    }

    /** The side bar's letter jumps to its first row; load more appends after the last one. */
    @Test
    fun sideBarAndLoadMore() {
        val users = RetrofitManager.retrofit.create(UserService::class.java)
        loginAs("13800000004")
        // Following these five users as 1004 before the screen opens gives a first page of five
        // rows, with four letter groups among them.
        for (id in listOf(1001, 1002, 1003, 1005, 1006)) users.attentionUser(1004, id).blockingFirst()
        open()
        waitUntil("first page") { rows.childCount == 5 }
        assertEquals(listOf("C", "陈工", "L", "李先生", "刘芳", "S", "孙先生", "W", "王明"), texts(rows))
        // The side bar's listener is read by reflection and called with L, as a tap on that letter
        // would call it.
        val bar = view(list, R.id.side_bar)
        (WaveSideBar::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(bar) as WaveSideBar.OnSelectIndexItemListener).onSelectIndexItem("L")
        waitUntil("at L") { texts(rows).first() == "L" }

        // User 1008 is followed anew and given a remark; after a scroll to the end, the appended
        // rows end with the Z letter, that remark and the other Z user.
        users.cancelAttention(1004, 1008).blockingFirst()
        users.attentionUser(1004, 1008).blockingFirst()
        users.changeAttentionUserInfo(1004, 1008, LinkMan().apply { remarkName = "张哥" }).blockingFirst()
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        waitUntil("next page") { texts(rows).takeLast(3) == listOf("Z", "张哥", "赵姐") }
        // A second scroll to the end asks for another page, and the list must then end with the
        // load-more footer's end text.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        waitUntil("the end") { texts(rows).last() == "没有更多数据了" }
    }

    /** The search screen finds the followed users whose name holds the text, and no others. */
    @Test
    fun searchFindsFollowedUsers() {
        open()
        click(list, R.id.right_btn)
        val a = next(SearchLinkActivity::class.java).get()
        val found = recycler(a, R.id.ry_list)
        val refresh = view(a, R.id.sl_refresh) as SwipeRefreshLayout
        fun search(text: String) {
            type(a, R.id.et_search, text)
            (view(a, R.id.et_search) as EditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            requestsDone()
            waitUntil("search of $text") { !refresh.isRefreshing }
        }
        search("孙")
        assertEquals(listOf("孙先生"), data(found).map { (it as LinkMan).remarkName })
        search("李")
        // In this test 1004 follows no user whose name holds this text, so the result is empty.
        assertEquals(0, data(found).size)
        search("孙")
        // Clearing must empty both the field and the results of the last search.
        click(a, R.id.clean_search)
        assertEquals("" to 0, text(a, R.id.et_search) to data(found).size)
    }
}
