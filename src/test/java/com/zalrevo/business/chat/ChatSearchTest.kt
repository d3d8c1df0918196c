/*
 * Opens the chat search screen as designer 13800000001 from the messages tab's search entry, types
 * a query, clears it and leaves through the back button.
 */
package com.zalrevo.business.chat

import com.zalrevo.business.*
import com.zalrevo.business.main.chat.ChatSearchActivity
import org.junit.Assert.*
import org.junit.Test

/** The chat search screen, from the messages tab's search entry. */
class ChatSearchTest : ChatBase() {

    @Test
    fun searchScreenRowsAndClearButton() {
        val main = launch("13800000001", MainActivity::class.java).get()
        click(main, R.id.tv_tab_message)
        click(main, R.id.execute)
        val a = next(ChatSearchActivity::class.java).get()
        type(a, R.id.et_search_chat, "量房")
        // Clearing comes straight after typing, so the six rows checked below are the ones the
        // screen shows with an empty field.
        click(a, R.id.clean_search)
        val rows = recycler(a, R.id.ry_chat_search)
        assertEquals(6, rows.childCount)
        assertEquals("", text(a, R.id.et_search_chat))
        click(a, R.id.back)
        assertTrue(a.isFinishing)
    }
}
