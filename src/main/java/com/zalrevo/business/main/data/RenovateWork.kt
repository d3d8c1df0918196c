/*
 * Aggregates one order with its effect images, contacts and progress entries, as fastjson fills
 * them; any of them may be null.
 */
package com.zalrevo.business.main.data

import com.alibaba.fastjson.annotation.JSONCreator

class RenovateWork @JSONCreator constructor(){
    var decorateOrder: RenovateOrder? = null
    var decorateEffectPicture: ArrayList<Image>? = null
    var decorateOrderContacts: List<RenovateGroupUser>? = null
    var decorateOrderProgress: ArrayList<RenovateProgress>? = null
}
