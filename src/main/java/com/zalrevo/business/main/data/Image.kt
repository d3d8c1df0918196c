/*
 * Serializable image record whose explicit no-arg constructor is marked @JSONCreator so fastjson
 * can build it.
 */
package com.zalrevo.business.main.data

import com.alibaba.fastjson.annotation.JSONCreator

import java.io.Serializable

class Image :Serializable{
    @JSONCreator constructor()
    var imgId: Int = 0
    var typeId: Int = 0
    var imgType: Int = 0
    var imgUrl: String? = null
}
