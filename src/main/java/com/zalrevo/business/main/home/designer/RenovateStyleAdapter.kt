/*
 * Binds renovation style names into rows and marks the row at selectPosition as selected.
 */
package com.zalrevo.business.main.home.designer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.R
import com.zalrevo.business.main.data.RenovateStyle

class RenovateStyleAdapter : BaseQuickAdapter<RenovateStyle, BaseViewHolder>(R.layout.item_renovate_style) {

    /**
     * Index of the highlighted row, defaulting to the first row; a change shows only after the
     * affected rows are redrawn.
     */
    var selectPosition = 0

    override fun convert(helper: BaseViewHolder, item: RenovateStyle) {
        helper.setText(R.id.tv_style_name, item.styleName ?: "")
        helper.itemView.isSelected = (selectPosition == helper.layoutPosition)

    }


}
