package com.zalrevo.business.main.data

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * @desc 搜索到的装修公司列表实体类
 *
 */
class RenovateCompany @JSONCreator constructor() {

    /**
     * dciId : 1
     * address : 这个公司收录在内部地图吗？
     * logCount : 100000
     * companyAbstract : 我家门口的猴子
     * validFlag : 1
     * score : 4.5
     * caseCount :
     * commentCount : 1
     * cityId : 1
     * createTime :
     * sort : 1
     * lon : 1
     * lat : 1
     */

    var companyName: String? = null
    //公司id
    var dciId: Int = 0
    var address: String? = null
    /**
     * Counts default to 0 when the response leaves them out.
     */
    var logCount: Int = 0
    var companyAbstract: String? = null
    var validFlag: Int = 0
    /**
     * score is a Double so that fractional ratings such as 4.5 are kept.
     */
    var score: Double = 0.toDouble()
    var phone: String? = null
    var caseCount: Int = 0
    var commentCount: Int = 0
    var cityId: Int = 0
    var createTime: String? = null
    var sort: Int = 0
    var lon: Int = 0
    var logo: String? = null
    var lat: Int = 0
}
