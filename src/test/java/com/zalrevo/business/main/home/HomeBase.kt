package com.zalrevo.business.main.home

import android.view.View
import android.widget.TextView
import com.zalrevo.business.*

/** Steps of the site list and a site's detail on the main screen. */
abstract class HomeBase : AppTest() {

    /** Chooses an entry of the status filter as a user taps it. */
    fun chooseStatus(list: View, name: String) {
        click(list, R.id.item_text_01)
        val panel = recycler(list, R.id.item_content_01)
        waitUntil("status panel") { panel.childCount == 3 }
        click((0 until panel.childCount).map { panel.getChildAt(it) as TextView }.first { it.text == name })
    }
}
