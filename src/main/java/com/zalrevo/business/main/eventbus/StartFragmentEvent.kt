/*
 * Wraps a single BaseFragment instance so it can be passed around as an event.
 */
package com.zalrevo.business.main.eventbus

import com.zalrevo.business.app.BaseFragment

/**
 * 打开Fragment的消息
 */

class StartFragmentEvent(fragment: BaseFragment) {
    var fragment: BaseFragment

    init {
        this.fragment = fragment
    }
}
