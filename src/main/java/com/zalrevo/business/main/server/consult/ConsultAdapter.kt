/*
 * Binds each Letter to one item_consult_list row. Each row shows the sender's nickname, the
 * creation time as hours and minutes, the message content and the avatar loaded through Glide.
 */
package com.zalrevo.business.main.server.consult

import android.annotation.SuppressLint
import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.R
import com.zalrevo.business.app.GlideApp
import com.zalrevo.business.main.data.Letter
import java.text.SimpleDateFormat

class ConsultAdapter : BaseQuickAdapter<Letter, BaseViewHolder>(R.layout.item_consult_list) {

    /**
     * One formatter serves every row, and millis2String treats createTime as epoch milliseconds.
     */
    @SuppressLint("SimpleDateFormat")
    private val simpleDateFormat = SimpleDateFormat("HH:mm")

    override fun convert(helper: BaseViewHolder, item: Letter) {
        // A null nickName or content is replaced with an empty string before it is set.
        helper.setText(R.id.tv_user, item.nickName ?: "")
            .setText(R.id.tv_time, TimeUtils.millis2String(item.createTime, simpleDateFormat))
            .setText(R.id.tv_chat, item.content ?: "")
        GlideApp.with(mContext)
            .load(item.avatar)
            .simpleAvatarOptions()
            .into(helper.getView<ImageView>(R.id.iv_user_icon))

    }
}
