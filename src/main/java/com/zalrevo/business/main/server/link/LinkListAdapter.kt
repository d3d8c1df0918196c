/*
 * Renders one followed contact per row: the remark name, a letter header shown only when newName
 * is set, a divider shown only on non-header rows after the first, and the avatar through Glide.
 */
package com.zalrevo.business.main.server.link

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.R
import com.zalrevo.business.app.GlideApp
import com.zalrevo.business.main.data.LinkMan

class LinkListAdapter : BaseQuickAdapter<LinkMan, BaseViewHolder>(R.layout.item_link_list) {
    /**
     * Maps a header letter to its first row; the list screen fills it and its side bar reads it to
     * scroll.
     */
    var positionMap: HashMap<String, Int>? = null
    override fun convert(helper: BaseViewHolder, item: LinkMan) {
        helper.setText(R.id.tv_user_name, item.remarkName ?: "")
                .setText(R.id.tv_user_pinyin, item.newName ?: "")
                .setGone(R.id.tv_user_pinyin, item.newName != null)
                .setGone(R.id.v_divide, helper.layoutPosition != 0 && item.newName == null)
        GlideApp.with(mContext)
                .load(item.avatar)
                .simpleAvatarOptions()
                .into(helper.getView<ImageView>(R.id.iv_user_icon))
    }
}
