package com.zalrevo.business.site

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.zalrevo.business.*
import com.zalrevo.business.api.CommonService
import com.zalrevo.business.main.home.RenovateIconActivity
import com.zalrevo.business.main.request.RetrofitManager
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A site's photos; a designer adds (picker, upload) and deletes them. */
class SitePhotosTest : SiteBase() {

    private lateinit var grid: RecyclerView

    /** Site list, first site (阳光花园, two photos), its photo header, the photos screen loaded. */
    private fun openPhotos(phone: String): RenovateIconActivity {
        click(openSite(launch(phone, MainActivity::class.java).get(), 0), R.id.ly_photo_list_title)
        val photos = next(RenovateIconActivity::class.java).get()
        grid = recycler(photos)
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
        click(row(grid, 1))
        val pager = started(PagerActivity::class.java)
        assertEquals(second to listOf(first, second), pager.getStringExtra("photo_url") to pager.getStringArrayListExtra("photo_list"))

        assertEquals("修改", text(this, R.id.right_btn))
        click(this, R.id.right_btn)
        assertEquals("完成修改" to listOf(first, second, "add"), text(this, R.id.right_btn) to data(grid))
        click(row(grid, 0), R.id.delete)
        click(row(grid, 1))
        pick(100, picture(Color.RED), picture(Color.BLUE))
        assertEquals(4, data(grid).size)
        click(this, R.id.right_btn)
        saved(3)
        val now = server()
        assertEquals("修改" to now, text(this, R.id.right_btn) to data(grid))
        assertEquals(second, now[0])

        // a failed save, then a failed compression: each shows its error and the progress goes
        backend.failing += "common/image/1001/1/4"
        click(this, R.id.right_btn)
        click(row(grid, 3))
        pick(100, picture(Color.GREEN))
        click(this, R.id.right_btn)
        waitUntil("save failed") { toast() == "服务器异常，请稍后重试" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        File(cacheDir, "luban").run { deleteRecursively(); createNewFile() }
        click(this, R.id.right_btn)
        click(this, R.id.right_btn)
        waitUntil("compression failed") { toast() == "网络连接失败，请检查网络" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun onlyDesignerEditsAndEditRules() {
        openPhotos("13800000002")
        assertEquals(2, data(grid).size)
        assertFalse(view(grid.rootView, R.id.right_btn).isShown)

        with(openPhotos("13800000001")) {
            val seed = data(grid).toList()
            click(this, R.id.right_btn)
            // the pager gets the photos without the add tile
            click(row(grid, 0))
            assertEquals(seed, started(PagerActivity::class.java).getStringArrayListExtra("photo_list"))
            // a cancelled pick changes nothing; a picked photo removed again is never uploaded
            click(row(grid, 2))
            shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, Intent())
            assertEquals(seed + "add", data(grid))
            click(row(grid, 2))
            pick(100, picture(Color.GREEN))
            click(row(grid, 2), R.id.delete)
            click(row(grid, 1), R.id.delete)
            assertEquals(listOf(seed[0], "add"), data(grid))
            click(this, R.id.right_btn)
            saved(1)
            assertEquals(listOf(seed[0]), server())
            // another user adds a photo on the server; a pull shows it and the spinner stops
            other("13800000002", "POST", "common/image/1002/1/4", "[\"${seed[1]}\"]")
            val refresh = findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            pull(refresh)
            waitUntil("pulled") { !refresh.isRefreshing }
            assertEquals(seed to seed, server() to data(grid))
            // picks past the room left stop at 30 photos
            click(this, R.id.right_btn)
            repeat(4) {
                grid.scrollToPosition(data(grid).lastIndex)
                click(row(grid, data(grid).lastIndex))
                pick(100, *Array(9) { picture(Color.GREEN) })
            }
            assertEquals(30, data(grid).size)
        }
    }
}
