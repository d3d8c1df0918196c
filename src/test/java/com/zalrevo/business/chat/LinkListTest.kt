package com.zalrevo.business.chat

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.gjiazhe.wavesidebar.WaveSideBar
import com.zalrevo.business.R
import com.zalrevo.business.api.UserService
import com.zalrevo.business.main.data.LinkMan
import com.zalrevo.business.main.chat.MyChatActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.main.server.MainServerActivity
import com.zalrevo.business.main.server.link.LinkListFragment
import com.zalrevo.business.main.server.link.SearchLinkActivity
import org.junit.Assert.*
import org.junit.Test

/** Job 24: followed users of the service staff, and their search screen. */
class LinkListTest : ChatBase() {
    private lateinit var main: MainServerActivity
    private lateinit var list: LinkListFragment
    private val rows get() = list.view!!.findViewById<RecyclerView>(R.id.rv_link)

    private fun open() {
        main = launch("13800000004", MainServerActivity::class.java).get()
        click(main.findViewById(R.id.tv_server_link))
        list = fragment(main, LinkListFragment::class.java)
    }

    @Test
    fun followedUsersGroupedByInitial() {
        open()
        waitUntil("2 followed users") { texts(rows).containsAll(listOf("孙先生", "赵姐")) }
        println("LinkListFragment shows: ${texts(list.view!!)}")
        assertEquals(listOf("S", "孙先生", "Z", "赵姐"), texts(rows).take(4))
        click(rows.getChildAt(1))
        assertEquals("u1007", next(MyChatActivity::class.java).get().intent.getStringExtra("identify"))
    }

    /** Side bar jumps to a letter's first row (none for a letter without users); load more appends after the last one. */
    @Test
    fun sideBarAndLoadMore() {
        val users = RetrofitManager.retrofit.create(UserService::class.java)
        loginAs("13800000004")
        for (id in listOf(1001, 1002, 1003, 1005, 1006)) users.attentionUser(1004, id).blockingFirst()
        open()
        waitUntil("first page") { rows.childCount == 5 }
        assertEquals(listOf("C", "陈工", "L", "李先生", "刘芳", "S", "孙先生", "W", "王明"), texts(rows))
        val bar = list.view!!.findViewById<WaveSideBar>(R.id.side_bar)
        fun touch(action: Int, letter: Int) = bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, bar.height * (letter + 0.5f) / 27, 0))
        touch(MotionEvent.ACTION_DOWN, 11)
        touch(MotionEvent.ACTION_MOVE, 0)
        waitUntil("at L") { texts(rows).first() == "L" }

        users.cancelAttention(1004, 1008).blockingFirst()
        users.attentionUser(1004, 1008).blockingFirst()
        users.changeAttentionUserInfo(1004, 1008, LinkMan().apply { remarkName = "张哥" }).blockingFirst()
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        waitUntil("next page") { texts(rows).takeLast(3) == listOf("Z", "张哥", "赵姐") }
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        waitUntil("the end") { texts(rows).last() == "没有更多数据了" }
    }

    /** The search screen finds nothing: its request is empty. */
    @Test
    fun searchShowsNothing() {
        open()
        click(list.view!!.findViewById(R.id.right_btn))
        val a = next(SearchLinkActivity::class.java).get()
        val input = a.findViewById<EditText>(R.id.et_search)
        input.setText("赵")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("searching") { a.findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing }
        assertEquals(0, a.findViewById<RecyclerView>(R.id.ry_list).childCount)
        click(a.findViewById(R.id.clean_search))
        assertEquals("", input.text.toString())
    }
}
