package com.zalrevo.business.main.home

import android.annotation.SuppressLint

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.R
import com.zalrevo.business.main.cache.RenovateProgressCache
import com.zalrevo.business.main.data.RenovateProgress

import java.text.SimpleDateFormat

/**
 * Progress items of a site: name, date and a tag that turns grey once the item was seen.
 */
class ManagerStateAdapter(layoutResId: Int) : BaseQuickAdapter<RenovateProgress, BaseViewHolder>(layoutResId) {

    companion object {
        /**
         * Items shown in the site's panel.
         */
        private const val HOME_COUNT = 3
    }

    @SuppressLint("SimpleDateFormat")
    override fun convert(helper: BaseViewHolder, item: RenovateProgress) {
        helper.setText(R.id.tv_state_name, item.progressName ?: "")
                .setText(R.id.tv_state_time, TimeUtils.millis2String(item.operTime, SimpleDateFormat("yyyy/MM/dd")))
                .setImageResource(R.id.iv_state_tag, if (item.read) R.drawable.sp_c_b_a1_6dp else R.drawable.sp_c_orange_6dp)
    }

    /**
     * The site's panel: the newest HOME_COUNT items, those seen in the full list marked read.
     */
    fun setHomeNewData(list: List<RenovateProgress>?) {
        val cache = RenovateProgressCache.getInstance()
        cache.getList()
        setNewData(cache.updateReadList(list?.sortedByDescending { it.operTime }?.take(HOME_COUNT)))
    }
}
