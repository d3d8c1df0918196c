/*
 * Mutable contact record built by fastjson through the @JSONCreator constructor.
 */
package com.zalrevo.business.main.data

import com.alibaba.fastjson.annotation.JSONCreator

class RenovateGroupUser @JSONCreator constructor(){
    var avatar: String? = null
    var contactNickname: String? = null
    var docId: Int = 0
    var inviteUserId: String? = null
    var newName: String? = null
    var orderId: Int = 0
    var phone: String? = null
    var userId: Int = 0
    var userType: Int = 0
    /**
     * Defaults to true; nothing here ever changes it.
     */
    var canChanged = true
}
