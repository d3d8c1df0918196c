/*
 * Mutable request carrying an order id, progress name, type and String operTime.
 */
package com.zalrevo.business.main.data

class RenovateProgressRequest {
    var operTime: String? = null
    var orderId: Int = 0
    var progressName: String? = null
    var type: Int = 0
}
