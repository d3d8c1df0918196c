/*
 * Binds each chat search row by loading an icon into its user_icon view.
 */
package com.zalrevo.business.main.chat

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.R
import com.zalrevo.business.app.GlideApp
import com.zalrevo.business.main.data.ChatUser
import com.zalrevo.business.util.DemoIconUrls

class ChatSearchResultAdapter :
    BaseQuickAdapter<ChatUser, BaseViewHolder>(R.layout.item_chat_serach_list) {
    override fun convert(helper: BaseViewHolder, item: ChatUser) {
        // The URL depends only on the row's layoutPosition, so a given position always gets the
        // same icon, whatever item it holds.
        GlideApp.with(mContext).load(DemoIconUrls.getDemoIconUrls(helper.layoutPosition))
                .simpleOptions()
                .into(helper.getView<ImageView>(R.id.user_icon))
    }
}
