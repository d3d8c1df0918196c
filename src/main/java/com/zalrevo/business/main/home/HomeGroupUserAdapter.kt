package com.zalrevo.business.main.home

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.R
import com.zalrevo.business.app.GlideApp
import com.zalrevo.business.main.data.RenovateGroupUser

class HomeGroupUserAdapter : BaseQuickAdapter<RenovateGroupUser, BaseViewHolder>(R.layout.item_home_linkman) {
    var orderUserId :Int = 0

    override fun convert(helper: BaseViewHolder, item: RenovateGroupUser) {
        helper.setText(R.id.link_worker, getUserType(item)).
            setText(R.id.link_name, item.contactNickname?: "").
            setText(R.id.link_tel, item.phone?:"").addOnClickListener(R.id.link_tel)
        GlideApp.with(mContext).load(item.avatar).simpleAvatarOptions().into(helper.getView<ImageView>(R.id.link_head_icon))
    }

    private fun getUserType(item: RenovateGroupUser): String {
        return when (item.userType) {
                1 -> if (item.userId == orderUserId) "业主:" else "亲友:"
                2 -> "设计师:"
                3 -> "商家客服:"
                4 -> "工程部:"
                5 -> "装修公司客服:"
                else -> "其他:"
            }
    }
}
