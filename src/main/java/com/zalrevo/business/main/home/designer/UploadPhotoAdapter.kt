/*
 * Shows photo URLs as a list whose literal "add" item acts as a trailing add button, dropped or
 * restored so the list stays within maxSize.
 */
package com.zalrevo.business.main.home.designer

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.R
import com.zalrevo.business.app.GlideApp

class UploadPhotoAdapter(private val maxSize: Int = 9) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_upload_photo_list) {
    /**
     * Only the "add" slot hides the delete button and loads a fixed drawable instead of a URL.
     */
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setGone(R.id.delete, true).addOnClickListener(R.id.delete)
        if (item == "add") {
            GlideApp.with(mContext).load(R.drawable.scal_icon_tianjia).into(helper.getView<ImageView>(R.id.icon))
            helper.setGone(R.id.delete, false)
        } else {
            GlideApp.with(mContext).load(item).simpleOptions().into(helper.getView<ImageView>(R.id.icon))
        }
    }

    /**
     * Example with maxSize 9: four photos plus "add" and three new ones gives 8, so they go before
     * "add"; five new ones gives 10, so "add" is removed and the photos are appended, leaving
     * nine.
     */
    override fun addData(newData: MutableCollection<out String>) {
        if (itemCount + newData.size > maxSize) {
            remove(itemCount - 1)
            super.addData(newData)
        } else {
            addData(itemCount - 1, newData)
        }
    }

    override fun remove(position: Int) {
        // 如果 当前图片已满 最后一位不是添加按钮 添加按钮
        if (itemCount >= maxSize && getItem(itemCount - 1) != "add") {
            addData("add")
        }
        super.remove(position)
    }
}
