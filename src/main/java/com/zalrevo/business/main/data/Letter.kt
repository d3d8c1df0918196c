/*
 * Plain holder for one letter with sender fields; createTime is a Long because sample values
 * exceed the Int range.
 */
package com.zalrevo.business.main.data

class Letter {
    /**
     * plId : 61
     * userId : 18
     * createTime : 1534167577000
     * content : 来个人
     */

    var plId: Int = 0
    var userId: Int = 0
    var nickName: String? = null
    var avatar: String? = null
    var chatAccount: String? = null
    var createTime: Long = 0
    var content: String? = null
    var isIsFollow: Boolean = false
    var usersig:String?=null
}
