/*
 * Progress entry that is parsed from JSON and also stored in the xUtils table renovate_progress.
 * The primary key is the string dbId, built from userId and dopId. As a result, the same dopId
 * stored under two users gives two rows, while equals treats those two entries as equal.
 */
package com.zalrevo.business.main.data

import com.alibaba.fastjson.annotation.JSONCreator

import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

@Table(
    name = "renovate_progress"
)
class RenovateProgress @JSONCreator constructor(){
    var createBy: String? = null
    var createTime: Long = 0
    var delFlag: Int = 0
    @Column(
        name = "dopId"
    )
    var dopId: Int = 0
    var operTime: Long = 0
    var orderId: Int = 0
    var progressName: String? = null
    var publisherType: Int = 0
    var read: Boolean = false
    var updateBy: String? = null
    var updateTime: String? = null
    var wstId: Int = 0
    @Column(name = "userId")
    var userId: Int = 0
    var validFlag: Int = 0

    /**
     * The key is never generated by the database (autoGen = false). The getter ignores the backing
     * field, so userId 12 and dopId 7 always give "12.7", whatever was assigned.
     */
    @Column(name = "id", isId = true, autoGen = false)
    var dbId: String = ""
    get() {
        return "${userId}.${dopId}"
    }


    /**
     * Equal when dopId matches, ignoring userId and every other field; otherwise it falls back to
     * reference identity.
     */
    override fun equals(other: Any?): Boolean {
        if(other != null && other is RenovateProgress){
            if(this.dopId == other.dopId){
                return true
            }
        }
        return super.equals(other)
    }

}
