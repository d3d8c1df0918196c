/*
 * Mutable holder of a material's name and Double price, per order and user.
 */
package com.zalrevo.business.main.data

class RenovateMedium {
    var doclId: Int = 0
    var materialName: String? = null
    var materialPrice: Double = 0.toDouble()
    var orderId: Int = 0
    var userId: Int = 0
}
