package com.zalrevo.business.main.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.business.R
import com.zalrevo.business.main.data.RenovateOrder
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.ext.message.TIMConversationExt

/**
 * Site rows: address, owner, state, and the unread count of the site's group chat, whose peer is
 * the order id.
 */
class ManagerListAdapter : BaseQuickAdapter<RenovateOrder, HomeListViewHolder>(R.layout.item_home_manager_list) {

    override fun convert(helper: HomeListViewHolder, item: RenovateOrder) {
        helper.setText(R.id.tv_site_address, (item.communityName ?: "") + (item.houseNumber ?: ""))
                .setText(R.id.tv_site_owner, item.userNickname ?: "")
                .setText(R.id.tv_site_status, when (item.status) {
                    2 -> "装修中"
                    3 -> "已完成"
                    else -> ""
                })
        val conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, item.orderId.toString())
        helper.badge.setBadgeNumber(if (conversation == null) 0 else TIMConversationExt(conversation).unreadMessageNum.toInt())
    }

    /**
     * Redraws the rows of the sites whose group conversations changed.
     */
    fun notifyChatChange(conversations: List<TIMConversation>) {
        val peers = conversations.map { it.peer }
        data.forEachIndexed { index, order ->
            if (order.orderId.toString() in peers) {
                notifyItemChanged(index)
            }
        }
    }
}
