/*
 * Shows a full-screen, swipeable gallery of images whose URLs come from the launching Intent, and
 * opens on the page whose URL matches a single given URL. initDelivery builds the URL list and
 * creates one PhotoView per URL at the same index. initAction then attaches the inner adapter to
 * the ViewPager. The adapter reuses those views by position and loads each bitmap with Glide. The
 * adapter reads imageList with `!!`, so imageList must be filled before the pager asks for its
 * first page.
 */
package com.zalrevo.business

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.business.app.BaseActivity
import kotlinx.android.synthetic.main.act_photo_pager.*

class PagerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the views already exist while the base class
        // runs its setup.
        setContentView(R.layout.act_photo_pager)
        super.onCreate(savedInstanceState)
    }

    override fun init() {
        // Turns off the base class's immersion flag and sets up this screen's own ImmersionBar
        // with a black status bar before handing on to super.init.
        isUseImmersion = false
        immersionBar = ImmersionBar.with(this)
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.black).init()
        super.init()
    }

    private var photoUrl: String? = null
    private var photoList: ArrayList<String>? = null
    private var imageList: ArrayList<PhotoView>? = null

    override fun initDelivery(intent: Intent?) {
        photoUrl = intent?.getStringExtra(EXTRAS_PHOTO_URL)
        photoList = intent?.getStringArrayListExtra(EXTRAS_PHOTO_LIST_URL)
        // Without a list extra, the single URL becomes a one-item list, so the pager always has at
        // least one page.
        if (photoList == null) {
            photoList = ArrayList()
            photoList?.add(photoUrl ?: "")
        }
        // imageList is index-aligned with photoList: page n shows photoList[n] in imageList[n].
        imageList = photoList!!.map { PhotoView(this) } as ArrayList<PhotoView>
    }

    override fun initAction() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }
        vp_photo.adapter = PhotoPagerAdapter()
        // Converts a 16dp gap between pages to pixels, so a density of 3.0 gives 48px.
        vp_photo.pageMargin = (ScreenUtils.getScreenDensity() * 16).toInt()
        vp_photo.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                lastSelect?.apply {
                    tag?.apply {
                        when {
                            scale < this as Float -> {
                            }
                            scale == this -> {
                            }
                            scale > this -> {
                            }
                        }
                    }
                }
                // lastSelect follows the PhotoView of the page that is currently selected.
                lastSelect = imageList?.get(position)
                lastSelect?.apply {
                    tag?.apply {
                        when {
                            scale < this as Float -> {
                            }
                            scale == this -> {
                            }
                            scale > this -> {
                            }
                        }
                    }
                }
            }
        })
        // Moves the pager to the page whose URL equals photoUrl; the loop keeps going after a
        // match, so for [a, b, a] with photoUrl a it ends on index 2, and with no match it stays
        // on page 0.
        photoList?.let {
            (0 until it.size).forEach { index ->
                if (photoUrl == it[index]) {
                    vp_photo.setCurrentItem(index)
                }
            }
        }
    }

    private var lastSelect: PhotoView? = null

    // Pages are the prebuilt views in imageList. destroyItem only detaches a view from the
    // container, so instantiateItem adds the same instance back and starts a new Glide load.
    inner class PhotoPagerAdapter : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            imageList?.let { container.removeView(it[position]) }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = imageList!![position]
            // Loads as a Bitmap into a SimpleTarget; if the load fails, the load_error_image
            // drawable set in RequestOptions is shown.
            Glide.with(this@PagerActivity)
                    .asBitmap()
                    .load(photoList?.get(position))
                    .apply(RequestOptions().error(R.drawable.load_error_image))
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            view.setImageDrawable(errorDrawable)
                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            view.setImageBitmap(resource)
                        }
                    })
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the view itself as the page key, so a reference comparison
            // is enough.
            return view == `object`
        }

        override fun getCount(): Int {
            // Uses photoList's size, which equals imageList's size because imageList was built
            // from photoList.
            return photoList?.size ?: 0
        }
    }

    companion object {
        const val EXTRAS_PHOTO_URL = "photo_url"
        const val EXTRAS_PHOTO_LIST_URL = "photo_list"
    }
}
