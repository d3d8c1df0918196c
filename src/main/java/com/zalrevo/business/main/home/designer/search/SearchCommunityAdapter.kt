/*
 * Lists communities found by a search, showing each one's cellName as text, or empty text when
 * cellName is null.
 */
package com.zalrevo.business.main.home.designer.search

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.R
import com.zalrevo.business.main.data.Community

class SearchCommunityAdapter :
    BaseQuickAdapter<Community, BaseViewHolder>(R.layout.item_seach_content) {
    override fun convert(helper: BaseViewHolder, item: Community) {
        helper.setText(R.id.content, item.cellName ?: "")
    }
}
