/*
 * Serializable house data; the nullable Int counts let an absent value stay null rather than zero.
 */
package com.zalrevo.business.main.data

import java.io.Serializable

class HouseInfo : Serializable {
    var dsId: Int = 0
    var styleName: String? = null
    var room: Int? = null
    var hall: Int? = null
    var toilet: Int? = null
    var kitchen: Int? = null
    var houseArea: Int? = null
}
