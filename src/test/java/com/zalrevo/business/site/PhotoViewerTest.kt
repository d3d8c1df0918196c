/*
 * Checks two photo pagers, the app's PagerActivity and the chat module's, imported as ChatPager
 * together with that module's R as ChatR, where its view ids live. The pictures are real PNGs
 * written by SiteBase.picture into the cache folder. ratios reads back the decoded bitmaps' shapes
 * to show which files the pages display, and swipe moves the pager and checks it stays put.
 */
package com.zalrevo.business.site

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.support.v4.view.ViewPager
import android.widget.ImageView
import com.zalrevo.business.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*
import com.tencent.qcloud.timchat.R as ChatR
import com.tencent.qcloud.timchat.ui.PagerActivity as ChatPager

/** The app's and the chat module's photo viewers. */
class PhotoViewerTest : SiteBase() {

    /** Width/height ratios (x10) of the pictures the pages show, once all are loaded. */
    private fun ratios(vp: ViewPager): Set<Int> {
        // A lambda, so each call reads the pager's children as they are at that moment.
        val pages = { (0 until vp.childCount).map { (vp.getChildAt(it) as ImageView).drawable } }
        waitUntil("pictures") { pages().all { it is BitmapDrawable } }
        // Integer maths: 40×20 gives 400/20 = 20, and 40×30 gives 400/30 = 13.
        return pages().map { (it as BitmapDrawable).bitmap.run { width * 10 / height } }.toSet()
    }

    /** Pages to [page] as a swipe does; the pager stays on it. */
    private fun swipe(vp: ViewPager, page: Int) {
        vp.currentItem = page
        // idle lets the page change settle before the check below.
        idle()
        assertEquals(page, vp.currentItem)
    }

    @Test
    fun sitePhotoOpensInPager() {
        val photos = recycler(openSite(launch("13800000001", MainActivity::class.java).get(), 0), R.id.ry_home_photo)
        waitUntil("photos") { data(photos).size == 2 }
        // Opens the pager on the second of the two seeded photos.
        click(row(photos, 1))
        with(next(PagerActivity::class.java).get()) {
            val vp = view(this, R.id.vp_photo) as ViewPager
            assertEquals(2 to 1, vp.adapter!!.count to vp.currentItem)
            swipe(vp, 0)
            click(this, R.id.iv_close)
            assertTrue(isFinishing)
        }
    }

    @Test
    fun chatPagerOpensCachedPictures() {
        val app = RuntimeEnvironment.getApplication()
        // Only file names are passed, so the pager has to find the files in the cache folder
        // itself.
        val (a, b) = listOf(app.picture(Color.RED, 40, 20).name, app.picture(Color.BLUE, 40, 30).name)
        val one = Intent(app, ChatPager::class.java).putExtra("photo_url", b)
        fun pager(i: Intent) = Robolectric.buildActivity(ChatPager::class.java, i).setup().get()
        fun ChatPager.vp() = view(this, ChatR.id.vp_photo) as ViewPager
        // The list is [a, b] and the url is b, so the pager opens on page 1.
        with(pager(Intent(one).putStringArrayListExtra("photo_list", arrayListOf(a, b)))) {
            assertEquals(2 to 1, vp().adapter!!.count to vp().currentItem)
            // 20 from a's 40×20 and 13 from b's 40×30: both pictures are shown.
            assertEquals(setOf(20, 13), ratios(vp()))
            swipe(vp(), 0)
            click(this, ChatR.id.iv_close)
            assertTrue(isFinishing)
        }
        // without a list: the one photo; a photo missing from the list: the first page
        val single = pager(one).vp()
        // Without a list, the pager has one page showing b.
        assertEquals(1 to setOf(13), single.adapter!!.count to ratios(single))
        // "c.png" is not in the list, so the pager falls back to page 0.
        assertEquals(0, pager(Intent(one).putExtra("photo_url", "c.png").putStringArrayListExtra("photo_list", arrayListOf(a, b))).vp().currentItem)
    }
}
