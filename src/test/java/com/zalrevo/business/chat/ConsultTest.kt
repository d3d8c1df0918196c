/*
 * Checks the consult list of service staff 13800000004 in MainServerActivity. Taking a consult
 * opens its chat, the list polls on the test clock only while resumed, and a consult already taken
 * shows a popup. open() keeps the controller and the list in fields for each test. take() has user
 * 1001 claim a consult over HTTP with its own login, as another staff member would.
 */
package com.zalrevo.business.chat

import android.support.v7.widget.RecyclerView
import com.zalrevo.business.R
import com.zalrevo.business.api.MessageService
import com.zalrevo.business.main.chat.MyChatActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.main.server.MainServerActivity
import com.zalrevo.business.main.server.consult.ConsultFragment
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** New-user consults of the service staff. */
class ConsultTest : ChatBase() {
    private lateinit var c: ActivityController<MainServerActivity>
    private lateinit var rows: RecyclerView

    private fun open() {
        c = launch("13800000004", MainServerActivity::class.java)
        click(c.get(), R.id.tv_server_consult)
        rows = recycler(fragment(c.get(), ConsultFragment::class.java), R.id.rv_order)
        waitUntil("2 consults") { rows.childCount == 2 }
    }

    private fun take(plId: Int) = other("13800000001", "PUT", "order/private-letter/1001/$plId")

    @Test
    fun takingAConsultOpensItsChat() {
        open()
        assertTrue(texts(rows).containsAll(listOf("赵女士", "想咨询一下老房翻新的报价", "孙先生", "三室两厅全包大概多少钱？")))
        click(rows.getChildAt(0))
        assertEquals("u1007", next(MyChatActivity::class.java).get().intent.getStringExtra("identify"))
        // After taking the first row's consult from the app, only consult 2 is still open for 1004
        // on the backend.
        val open = RetrofitManager.retrofit.create(MessageService::class.java).letterList(1004, 1, 1, null).blockingFirst()
        assertEquals(listOf(2), open.map { it.plId })
    }

    /** Polls every 4 s while shown and resumed; paused, it stops; resumed, it loads again. */
    @Test
    fun listPollsOnlyWhileShown() {
        open()
        take(2)
        // Four seconds on the test clock are one poll period, so the list drops the consult taken
        // just before.
        tick(4)
        waitUntil("polled") { rows.childCount == 1 }
        // While paused, a further tick must start no request: once requests are done, the row
        // count is still 1.
        c.pause()
        take(1)
        tick(4)
        requestsDone()
        assertEquals(1, rows.childCount)
        c.resume()
        waitUntil("loaded on resume") { rows.childCount == 0 }
    }

    /** A consult another staff took first (1011): the popup, a reload, and the popup closes after 2 s. */
    @Test
    fun consultTakenElsewhereShowsPopup() {
        open()
        take(1)
        // Row 0 is the consult 1001 has already taken, so the app reloads and shows the popup
        // instead of starting a chat.
        click(rows.getChildAt(0))
        waitUntil("popup, reloaded") { popup()?.isShowing == true && rows.childCount == 1 }
        val popup = popup()
        assertEquals(listOf("该咨询已被其他客服接待"), texts(popup.contentView))
        tick(2)
        assertFalse(popup.isShowing)
        assertNull(shadowOf(c.get()).nextStartedActivity)
    }
}
