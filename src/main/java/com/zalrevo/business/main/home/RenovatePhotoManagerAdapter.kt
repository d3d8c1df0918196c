/*
 * Shows a grid of photo strings in which a literal "add" entry is a placeholder cell kept as the
 * last item while edit mode is on. setIsChange turns edit mode on or off, appending or dropping
 * that placeholder. addData and remove keep the list within maxSize and keep the placeholder at
 * the end. convert shows delete buttons only in edit mode and draws either the placeholder icon or
 * a rounded, center-cropped photo.
 */
package com.zalrevo.business.main.home

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.R
import com.zalrevo.business.app.GlideApp
import com.zalrevo.business.util.ScreenUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class RenovatePhotoManagerAdapter(private val maxSize:Int = 30) :BaseQuickAdapter<String, BaseViewHolder?>(R.layout.item_upload_photo_list) {

    private var isChange = false

    /**
     * The placeholder is appended only when there is room under maxSize. It is dropped only when
     * it is the last item.
     */
    fun setIsChange(isChange: Boolean) {
        this.isChange = isChange
        if (this.isChange){
            if (itemCount < maxSize) addData("add")
        } else{
            if (data.last() == "add") super.remove(itemCount - 1)
        }
        notifyDataSetChanged()
    }

    fun isChange(): Boolean {
        return isChange
    }

    var deletePhotos = ArrayList<String>()

    override fun convert(helper: BaseViewHolder, item: String) {
        // The delete button is hidden unless edit mode is on, and it is always hidden on the
        // placeholder cell.
        helper.setGone(R.id.delete, isChange)
                .addOnClickListener(R.id.delete)
        if (item == "add") {
            GlideApp.with(mContext).load(R.drawable.scal_icon_tianjia).into(helper.getView(R.id.icon))
            helper.setGone(R.id.delete, false)
        } else {
            GlideApp.with(mContext)
                    .load(item)
                    .apply(RequestOptions()
                            .error(R.drawable.load_error_image)
                            .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(ScreenUtils.dpToPx(4),0))))
                    .into(helper.getView(R.id.icon))
        }
    }

    override fun setNewData(data: MutableList<String>?) {
        // Any pending deletions are discarded whenever the whole list is replaced.
        deletePhotos.clear()
        super.setNewData(data)
    }

    override fun addData(newData: MutableCollection<out String>) {
        // Example with maxSize 30 and 9 photos plus "add" (10 items): adding 3 inserts them at
        // index 9 so "add" stays last. Adding 21 gives 31, so the last item is removed and only the
        // photos that fit are appended.
        if (itemCount + newData.size > maxSize) {
            remove(itemCount - 1)
            super.addData(newData.take(maxSize - itemCount))
        } else{
            // Inserts before the last item, which is the placeholder when edit mode is on.
            addData(itemCount - 1, newData)
        }
    }

    override fun remove(position: Int) {
        // Example with maxSize 30 and 30 photos and no placeholder: "add" is appended first and
        // then the position is removed, leaving 29 photos plus "add".
        if (itemCount >= maxSize && getItem(itemCount-1).equals("add").not()) {
            addData("add")
        }
        super.remove(position)
    }


}
