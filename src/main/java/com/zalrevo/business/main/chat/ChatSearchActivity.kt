/*
 * Shows a chat search screen with a result list; back leaves the screen and the clear button
 * empties the search field.
 */
package com.zalrevo.business.main.chat

import android.support.v7.widget.AppCompatEditText
import android.view.View
import android.widget.ImageView
import com.zalrevo.business.R
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.data.ChatUser

class ChatSearchActivity : BaseActivity(), View.OnClickListener {
    private val adapter = ChatSearchResultAdapter()

    override fun init() {
        // The layout is set before super.init() so it exists before the base class's
        // initialization runs.
        setContentView(R.layout.act_chat_search)
        super.init()
    }

    override fun initAction() {
        adapter.bindToRecyclerView(findViewById(R.id.ry_chat_search))
        // Seeds the list with six default ChatUser objects, so six rows appear.
        adapter.setNewData(arrayListOf(ChatUser(), ChatUser(), ChatUser(), ChatUser(), ChatUser(),
                ChatUser()))
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<ImageView>(R.id.clean_search).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back -> {
                onBackPressed()
            }
            R.id.clean_search -> {
                // Only the text is cleared; the result list is left as it is.
                findViewById<AppCompatEditText>(R.id.et_search_chat).setText("")
            }
        }
    }
}
