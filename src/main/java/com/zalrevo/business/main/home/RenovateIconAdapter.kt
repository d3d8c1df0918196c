/*
 * Loads a list of image URLs into rows with Glide, and a tap on a row opens PagerActivity at that
 * image. The layout id passed in picks the row styling: the small list layout gets a right gap
 * after every row but the last, and both list layouts are center-cropped with rounded corners.
 * getImageData turns Image objects into the URL strings that this adapter holds.
 */
package com.zalrevo.business.main.home

import android.content.Intent
import android.graphics.Bitmap
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.PagerActivity
import com.zalrevo.business.R
import com.zalrevo.business.app.GlideApp
import com.zalrevo.business.main.data.Image
import com.zalrevo.business.util.ScreenUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class RenovateIconAdapter(private val layoutId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutId) {

    init {
        setOnItemClickListener { _, _, position ->
            val intent = Intent(mContext, PagerActivity::class.java)
            intent.putExtra("photo_url", getItem(position))
            // The whole list is passed only when the backing data is an ArrayList; otherwise the
            // pager gets just the tapped URL.
            if (data is ArrayList<*>) {
                intent.putExtra("photo_list", data as ArrayList<String>)
            }
            mContext.startActivity(intent)
        }
    }

    override fun convert(helper: BaseViewHolder, item: String?) {

        if (layoutId == R.layout.item_renovate_icon_list) {
            val view = helper.getView<View>(R.id.icon)
            val params = view.layoutParams as ConstraintLayout.LayoutParams
            // Both branches assign the margin so a recycled view is reset; with itemCount 3,
            // positions 0 and 1 get 8dp and position 2 gets 0.
            params.rightMargin = if (helper.layoutPosition == itemCount - 1) 0 else ScreenUtils.dpToPx(8)
        }

        val request = GlideApp.with(mContext)
                .load(item)
        val requestOptions = RequestOptions()
        requestOptions.error(R.drawable.load_error_image)
        when (layoutId) {
            R.layout.item_renovate_icon_list, R.layout.item_renovate_icon_list_bigger -> {

                // Center-crops first, then rounds all corners by 4dp with no margin; other layouts
                // load the image without any transform.
                requestOptions.transform(MultiTransformation<Bitmap>(
                        CenterCrop(),
                        RoundedCornersTransformation(ScreenUtils.dpToPx(4), 0)
                ))
            }
        }
        request.apply(requestOptions)
                .into(helper.getView<ImageView>(R.id.icon))
    }

    fun getImageData(images: List<Image>?): List<String>? {
        return images?.map {
            // A missing URL becomes an empty string, so the result has one entry per image and
            // positions still line up.
            it.imgUrl ?: ""
        }
    }
}
