/*
 * Mutable user profile holder that nests a User and the company data in BelongToInfoBean.
 */
package com.zalrevo.business.main.data

class UserDetail {

    var userId: Int = 0
    var phone: String? = null
    var type: Int = 0
    var avatar: String? = null
    var nickname: String? = null
    var createTime: String? = null
    var validFlag: Int = 0
    var userInfoCommon: User? = null
    var belongToInfo: BelongToInfoBean? = null

    /**
     * This is a nested class, not an inner one, so it is referenced as UserDetail.BelongToInfoBean
     * and holds no reference to an outer instance.
     */
    class BelongToInfoBean {

        var caseCount: Int = 0
        var companyId: Int = 0
        var companyName: String? = null
        var logo: String? = null
        var remarkName: String? = null
        var serviceCount: Int = 0
    }
}
