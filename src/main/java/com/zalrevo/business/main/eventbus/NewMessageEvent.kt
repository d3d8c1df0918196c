/*
 * Carries a list of TIMMessage, which may be null, as an event payload.
 */
package com.zalrevo.business.main.eventbus

import com.tencent.imsdk.TIMMessage

/**
 * 有新的消息时的通知
 */

class NewMessageEvent(list: List<TIMMessage>?) {
    var list: List<TIMMessage>? = null

    init {
        this.list = list
    }
}
