package com.zalrevo.business.main.data

class Community {
    var ciId: Int = 0 //小区信息id（无用）
    var cellName: String? = null    //小区名称
    var cityId: Int = 0 //城市id（无用）
    var cellAddress: String? = null //小区地址
    var validFlag: Int = 0 //是否可用（无用）
    /**
     * Coordinates default to 0.0 when absent, so 0.0 cannot be told apart from a missing value.
     */
    var lon: Double = 0.toDouble()  //经度
    var lat: Double = 0.toDouble()  //纬度
    var createTime: String? = null  //创建时间

}
