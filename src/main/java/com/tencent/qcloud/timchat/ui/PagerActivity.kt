/*
 * Shows one or more images full screen in a swipeable pager with pinch zoom. onCreate reads a
 * single URL and an optional URL list from the launching Intent and builds one PhotoView per URL.
 * It then wires a close button and a ViewPager whose adapter hands out those prebuilt views and
 * loads each image through Glide from FileUtil.getCacheFilePath. photoList and imageList share
 * indexes, so page position, URL and view always line up.
 */
package com.tencent.qcloud.timchat.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.tencent.qcloud.timchat.BaseActivity
import com.tencent.qcloud.timchat.R
import com.tencent.qcloud.timchat.utils.FileUtil

/**
 * 1.多图浏览
 * 2.手势缩放
 */
class PagerActivity : BaseActivity() {

    /**
     * Intent extra keys: the URL to open first, and the full list of URLs to page through.
     */
    companion object {
        const val EXTRAS_PHOTO_URL = "photo_url"
        const val EXTRAS_PHOTO_LIST_URL = "photo_list"

    }

    /**
     * Holds one PhotoView per photoList entry, at the same index. The views are created up front
     * and reused by the adapter.
     */
    private var imageList: ArrayList<PhotoView>? = null
    /**
     * The view on the most recently selected page. Its tag is read as a Float.
     */
    private var lastSelect: PhotoView? = null
    private var photoUrl: String? = null
    private var photoList: ArrayList<String>? = null

    /**
     * initDelivery must run before initAction, because the adapter and the page listener read the
     * lists it fills.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_photo_pager)
        super.onCreate(savedInstanceState)
        initDelivery(intent)
        initAction()
    }

    /**
     * Without a list extra, the list becomes a single item holding photoUrl, or an empty string if
     * that extra is missing too. Either way the list is never empty.
     */
    private fun initDelivery(intent: Intent?) {
        photoUrl = intent?.getStringExtra(EXTRAS_PHOTO_URL)
        photoList = intent?.getStringArrayListExtra(EXTRAS_PHOTO_LIST_URL)
        if (photoList == null) {
            photoList = ArrayList()
            photoList!!.add(photoUrl ?: "")
        }

        imageList = ArrayList()
        photoList!!.forEach {
            imageList!!.add(PhotoView(this))
        }
    }

    private fun initAction() {
        val ivClose = findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        val pagerAdapter = PhotoPagerAdapter()
        findViewById<ViewPager>(R.id.vp_photo).adapter = pagerAdapter
        // Sets a 16dp gap between pages, converted to pixels. Example: a density of 2.0 gives
        // 32px.
        findViewById<ViewPager>(R.id.vp_photo).pageMargin =
            (16 * resources.displayMetrics.density).toInt()
        findViewById<ViewPager>(R.id.vp_photo).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The compareTo results are discarded, so the lasting effect of a selection is
            // updating lastSelect to the newly shown page.
            override fun onPageSelected(position: Int) {
                // 读取 tag 中保存的缩放比例，仅作比较
                if (lastSelect?.tag is Float) {
                    lastSelect!!.scale.compareTo(lastSelect?.tag as Float)
                }

                lastSelect = imageList?.get(position)
                (lastSelect?.tag as? Float)?.let {
                    lastSelect!!.scale.compareTo(it)
                }
            }

        })

        // Every match assigns currentItem, so the last matching index wins. Example: list [a, b,
        // a] with photoUrl a opens page 2. With no match, the pager stays on page 0.
        if (photoList != null) {
            photoList!!.forEachIndexed { index, url ->
                if (photoUrl == url) {
                    findViewById<ViewPager>(R.id.vp_photo).currentItem = index
                }
            }
        }
    }

    inner class PhotoPagerAdapter : PagerAdapter() {

        /**
         * Detaches the same view instance instantiateItem added. The instance stays in imageList
         * for reuse when the page returns.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            imageList?.let {
                container.removeView(it[position])
            }
        }

        /**
         * Glide reloads the image each time a page is instantiated, including when the same
         * PhotoView is reused.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var view: PhotoView? = null
            if (imageList != null)
                view = imageList!![position]
            Glide.with(this@PagerActivity)
                .load(FileUtil.getCacheFilePath(if (photoList != null) photoList!![position] else null))
                .into(view!!)
            container.addView(view)
            return view
        }

        /**
         * Each page object is the view itself, so identity is the match.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        /**
         * The count follows photoList, which has the same size as imageList.
         */
        override fun getCount(): Int {
            return photoList?.size ?: 0
        }
    }
}
