package com.zalrevo.business.main.home

import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.R
import com.zalrevo.business.main.data.ProgressType

/**
 * Progress types to post; the chosen one is shown in orange.
 */
class NoticeTypeAdapter : BaseQuickAdapter<ProgressType, BaseViewHolder>(R.layout.item_notice_type) {

    /**
     * Position of the chosen type, -1 for none.
     */
    var selectPosition = -1

    override fun convert(helper: BaseViewHolder, item: ProgressType) {
        val selected = helper.layoutPosition == selectPosition
        helper.getView<TextView>(R.id.tv_notice_type).apply {
            text = item.whichStep ?: ""
            isSelected = selected
            setTextColor(ContextCompat.getColor(mContext, if (selected) R.color.orange else R.color.black_8b))
        }
    }
}
