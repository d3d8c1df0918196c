package com.zalrevo.business.site

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import com.zalrevo.business.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.tencent.qcloud.timchat.R as ChatR
import com.tencent.qcloud.timchat.ui.PagerActivity as ChatPager

/** Job 17: the app's and the chat module's photo viewers. */
class PhotoViewerTest : SiteTest() {

    /** Width/height ratios (x10) of the pictures the pages show, once all are loaded. */
    private fun ratios(vp: ViewPager): Set<Int> {
        val pages = { (0 until vp.childCount).map { (vp.getChildAt(it) as PhotoView).drawable } }
        waitUntil("pictures") { pages().all { it is BitmapDrawable } }
        return pages().map { (it as BitmapDrawable).bitmap.run { width * 10 / height } }.toSet()
    }

    /** Pages to [page] as a swipe does; the pager stays on it. */
    private fun swipe(vp: ViewPager, page: Int) {
        vp.currentItem = page
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(page, vp.currentItem)
    }

    @Test
    fun sitePhotoOpensInPager() {
        val main = openMain()
        val photos = openSite(main, 0).findViewById<RecyclerView>(R.id.ry_home_photo)
        waitUntil("photos") { data(photos).size == 2 }
        row(photos, 1).performClick()
        with(open(PagerActivity::class.java, next(main))) {
            val vp = findViewById<ViewPager>(R.id.vp_photo)
            assertEquals(2 to 1, vp.adapter!!.count to vp.currentItem)
            assertEquals(setOf(10), ratios(vp)) // the seed's 16x16 site pictures, from the backend
            swipe(vp, 0)
            tap(R.id.iv_close)
            assertTrue(isFinishing)
        }
    }

    @Test
    fun chatPagerOpensCachedPictures() {
        val app = RuntimeEnvironment.getApplication()
        val (a, b) = listOf(app.picture(Color.RED, 40, 20).name, app.picture(Color.BLUE, 40, 30).name)
        val one = Intent(app, ChatPager::class.java).putExtra("photo_url", b)
        fun pager(i: Intent) = open(ChatPager::class.java, i)
        with(pager(Intent(one).putStringArrayListExtra("photo_list", arrayListOf(a, b)))) {
            val vp = findViewById<ViewPager>(ChatR.id.vp_photo)
            assertEquals(2 to 1, vp.adapter!!.count to vp.currentItem)
            assertEquals(setOf(20, 13), ratios(vp))
            swipe(vp, 0)
            tap(ChatR.id.iv_close)
            assertTrue(isFinishing)
        }
        // without a list: the one photo; a photo missing from the list: the first page
        val single = pager(one).findViewById<ViewPager>(ChatR.id.vp_photo)
        assertEquals(1 to setOf(13), single.adapter!!.count to ratios(single))
        val other = pager(Intent(one).putExtra("photo_url", "c.png").putStringArrayListExtra("photo_list", arrayListOf(a, b)))
        assertEquals(0, other.findViewById<ViewPager>(ChatR.id.vp_photo).currentItem)
    }
}
