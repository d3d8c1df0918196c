package com.zalrevo.business.chat

import android.support.v7.widget.RecyclerView
import android.widget.EditText
import com.zalrevo.business.MainActivity
import com.zalrevo.business.R
import com.zalrevo.business.main.chat.ChatSearchActivity
import org.junit.Assert.*
import org.junit.Test

/** Job 21: the chat search screen, from the messages tab's search entry. */
class ChatSearchTest : ChatBase() {

    @Test
    fun searchScreenRowsAndClearButton() {
        val main = launch("13800000001", MainActivity::class.java).get()
        click(main.findViewById(R.id.tv_tab_message))
        click(main.findViewById(R.id.execute))
        val a = next(ChatSearchActivity::class.java).get()
        val rows = a.findViewById<RecyclerView>(R.id.ry_chat_search)
        val input = a.findViewById<EditText>(R.id.et_search_chat)
        input.setText("量房")
        click(a.findViewById(R.id.clean_search))
        println("ChatSearchActivity shows ${rows.childCount} rows, search text '${input.text}'")
        assertEquals(6, rows.childCount)
        assertEquals("", input.text.toString())
        click(a.findViewById(R.id.back))
        assertTrue(a.isFinishing)
    }
}
