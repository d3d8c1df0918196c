package com.zalrevo.business.site

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalrevo.business.*
import com.zalrevo.business.api.CommonService
import com.zalrevo.business.main.home.RenovateIconActivity
import com.zalrevo.business.main.request.RetrofitManager
import javax.imageio.ImageIO
import okhttp3.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 13: a site's photos; a designer adds (picker, compression, upload) and deletes them. */
class SitePhotosTest : SiteTest() {

    private lateinit var grid: RecyclerView

    /** Site list, first site (阳光花园, two photos), its photo header, the photos screen loaded. */
    private fun openPhotos(phone: String): RenovateIconActivity {
        val main = openMain(phone)
        openSite(main, 0).tap(R.id.ly_photo_list_title)
        val photos = open(RenovateIconActivity::class.java, next(main))
        grid = photos.findViewById(R.id.recycler)
        waitUntil("photos") { !photos.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing }
        return photos
    }

    private fun server() = RetrofitManager.retrofit.create(CommonService::class.java).getImageList(1, 4).blockingFirst().map { it.imgUrl }

    /** Waits for the save to end (its progress dialog gone) and the grid to hold [count] server photos. */
    private fun saved(count: Int) = waitUntil("saved") {
        ShadowDialog.getLatestDialog()?.isShowing != true && data(grid).size == count && data(grid).all { "$it".startsWith("http") }
    }

    @Test
    fun designerAddsAndDeletesPhotos() = with(openPhotos("13800000001")) {
        val (first, second) = data(grid).map { "$it" }
        assertEquals(listOf(first, second), server())
        row(grid, 1).performClick()
        val pager = next(this)
        assertEquals(PagerActivity::class.java.name, pager.component!!.className)
        assertEquals(second to listOf(first, second), pager.getStringExtra("photo_url") to pager.getStringArrayListExtra("photo_list"))

        assertEquals("修改", text(R.id.right_btn))
        tap(R.id.right_btn)
        assertEquals("完成修改" to listOf(first, second, "add"), text(R.id.right_btn) to data(grid))
        row(grid, 0).tap(R.id.delete)
        row(grid, 1).performClick()
        pick(100, picture(Color.RED, 2000), picture(Color.BLUE))
        assertEquals(4, data(grid).size)
        tap(R.id.right_btn)
        saved(3)
        val now = server()
        assertEquals("修改" to now, text(R.id.right_btn) to data(grid))
        assertEquals(second, now[0])
        // the picked 2000x1500 PNG went up as a JPEG scaled down to at most 1280 px
        ImageIO.createImageInputStream(OkHttpClient().newCall(Request.Builder().url(now[1]!!).build()).execute().body()!!.byteStream()).use {
            val reader = ImageIO.getImageReaders(it).next().apply { input = it }
            assertEquals("JPEG 1000", "${reader.formatName} ${reader.getWidth(0)}")
        }
    }

    @Test
    fun onlyDesignerEditsAndEditRules() {
        openPhotos("13800000002")
        assertEquals(2, data(grid).size)
        assertFalse(grid.rootView.findViewById<View>(R.id.right_btn).isShown)

        with(openPhotos("13800000001")) {
            val seed = data(grid).toList()
            tap(R.id.right_btn)
            // the pager gets the photos without the add tile
            row(grid, 0).performClick()
            assertEquals(seed, next(this).getStringArrayListExtra("photo_list"))
            // a cancelled pick changes nothing; a picked photo removed again is never uploaded
            row(grid, 2).performClick()
            shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, Intent())
            assertEquals(seed + "add", data(grid))
            row(grid, 2).performClick()
            pick(100, picture(Color.GREEN))
            row(grid, 2).tap(R.id.delete)
            row(grid, 1).tap(R.id.delete)
            assertEquals(listOf(seed[0], "add"), data(grid))
            tap(R.id.right_btn)
            saved(1)
            assertEquals(listOf(seed[0]), server())
        }
    }
}
