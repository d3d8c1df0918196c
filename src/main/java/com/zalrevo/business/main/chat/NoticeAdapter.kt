/*
 * Binds each Notice to a list row: the title, the HTML-rendered content, the creation time
 * formatted as yyyy/MM/dd HH:mm, and a tag drawable chosen by notifyType.
 */
package com.zalrevo.business.main.chat

import android.annotation.SuppressLint
import android.text.Html
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.R
import com.zalrevo.business.main.data.Notice
import java.text.SimpleDateFormat

class NoticeAdapter : BaseQuickAdapter<Notice, BaseViewHolder>(R.layout.item_notice_list) {

    @SuppressLint("SimpleDateFormat")
    override fun convert(helper: BaseViewHolder, item: Notice) {
        helper.setText(R.id.notice_type, item.notifyTitle ?: "")
                .setText(R.id.notice_content, Html.fromHtml(item.notifyContent ?: ""))
                .setText(R.id.notice_time, TimeUtils.millis2String(item.createTime, SimpleDateFormat("yyyy/MM/dd HH:mm")))
        if (item.notifyType > 1) {
            // Notices that need an answer show sp_c_b_a1_6dp once their status is above 0
            // (answered) and the orange drawable while it is still 0.
            helper.setImageResource(R.id.iv_notice_tag, if (item.notifyStatus > 0)
                R.drawable.sp_c_b_a1_6dp
                else R.drawable.sp_c_orange_6dp)
        } else {
            // Other notices compare timestamps. For example, with createTime 1000, an updateTime
            // of 0 shows orange, while an updateTime of 1000 or later shows sp_c_b_a1_6dp.
            helper.setImageResource(R.id.iv_notice_tag, if (item.updateTime >= item.createTime)
                R.drawable.sp_c_b_a1_6dp
            else R.drawable.sp_c_orange_6dp)
        }
    }
}
