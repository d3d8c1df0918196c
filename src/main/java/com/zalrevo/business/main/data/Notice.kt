/*
 * Notice row stored by xUtils in the notice table with nmId as primary key; autoGen is false, so
 * nmId must be set before saving.
 */
package com.zalrevo.business.main.data

import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

/**
 * 邀请处理
 * consumerUserId : 2
 * createTime : 1523847621000
 * nmId : 100170
 * notifyStatus : 0
 * notifyTitle : 邀请提醒
 * notifyType : 3
 * producerUserId : 44
 * updateTime : 1547602982000
 * userId : 44
 */
@Table(name = "notice")
class Notice {

    var consumerUserId: Int = 0
    var createTime: Long = 0
    @Column(name = "nmId", isId = true, autoGen = false)
    var nmId: Int = 0
    var notifyContent: String? = null
    var notifyStatus: Int = 0 //0未处理、1同意、2拒绝
    var notifyTitle: String? = null
    var notifyType: Int = 0
    var producerUserId: Int = 0
    var updateTime: Long = 0
    @Column(name = "userId")
    var userId: Int = 0

    /**
     * Matches on nmId alone, so a notice equals its updated copy even after its status changes;
     * other cases fall back to identity.
     */
    override fun equals(other: Any?): Boolean {
        return if (other != null && other is Notice && nmId == other.nmId) {
            true
        } else super.equals(other)
    }
}
