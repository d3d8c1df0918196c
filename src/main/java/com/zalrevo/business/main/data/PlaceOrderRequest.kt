/*
 * Request body for opening an order in one step, carrying customer, house, designer and cost
 * fields plus a list of picture URLs.
 */
package com.zalrevo.business.main.data

/**
 * @desc 下单助手一键开单
 *
 */
class PlaceOrderRequest {



    /**
     * userNickname :
     * houseNumber : 3
     * communityName :
     * ciId : 644
     * designerId : 1247
     * contractType : 1
     * houseArea : 1
     * enginCost : 1
     * decorateEffectPicture : ["http://","url"]
     */


    var userNickname: String? = null
    /**
     * houseNumber is a String here although the sample above shows a number.
     */
    var houseNumber: String? = null
    var phone: String? = null
    var communityName: String? = null
    var ciId: Int = 0
    var designerId: Int = 0
    var contractType: Int = 0
    var houseArea: Int = 0
    var enginCost: Int = 0
    var decorateEffectPicture: List<String>? = null
}
