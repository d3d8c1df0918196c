/*
 * Holds one record read from JSON: fastjson creates it through the no-argument constructor marked
 * @JSONCreator and then sets the mutable properties, so every field needs a default, with Int zero
 * and nullable references null.
 */
package com.zalrevo.business.main.data

import com.alibaba.fastjson.annotation.JSONCreator

class RenovateDemo @JSONCreator constructor() {
    var ciId: Int = 0
    var coverUrl: String? = null
    var createTime: String? = null
    var dcId: Int = 0
    var dciId: Int = 0
    var decorateCompanyInfo: RenovateCompany? = null
    var designNote: String? = null
    var dsId: Int = 0
    var hall: Int = 0
    var houseArea: Int = 0
    /**
     * Both image lists stay null when the JSON omits them, so callers must null-check before
     * iterating.
     */
    var housePlanImgs: ArrayList<String>? = null
    var kitchen: Int = 0
    var orderId: Int = 0
    var pageViewCount: Int = 0
    var renderings: ArrayList<String>? = null
    var room: Int = 0
    var sort: Int = 0
    var status: Int = 0
    var toilet: Int = 0
    var userId: Int = 0
    var validFlag: Int = 0
    var communityName: String? = null
    var houseNumber: String? = null
}
