/*
 * Contact record that fastjson builds through the marked no-arg constructor.
 */
package com.zalrevo.business.main.data

import com.alibaba.fastjson.annotation.JSONCreator

class LinkMan @JSONCreator constructor() {

    /**
     * userId : 11
     * status : 0
     */
    var canChanged = true
    var userId: Int = 0
    var remarkName: String? = null
    var newName: String? = null
    var status: Int = 0
    var avatar: String? = null
    var pinyinFirst: String? = null
    var chatAccount: String? = null
    var ufId: Int = 0
    var followUserId: Int = 0


    /**
     * Falls back to an empty string when remarkName is null, so no contact prints as null.
     */
    override fun toString(): String {
        return remarkName ?: ""
    }
}
