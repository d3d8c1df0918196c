package com.zalrevo.business.main.data

/**
 * Fields missing from the response keep their defaults: 0 for the ids and type, null for the name.
 */
class CheckInviteResult{

    var ciId = 0//兼职公司id
    var companyName: String? = null//兼职公司名称
    var userType = 0//用户类型
}
