package com.zalrevo.business.site

import android.app.Activity
import android.content.*
import android.graphics.Bitmap
import android.net.Uri
import com.zalrevo.business.*
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Forms of the site screens and pictures to pick for them. */
abstract class SiteBase : AppTest() {

    /** Before each step taps the title's right button and expects the step's toast; the step then mends the form. */
    fun Activity.checks(vararg steps: Pair<String, () -> Unit>) = steps.forEach { (toast, mend) ->
        click(this, R.id.right_btn)
        assertEquals(toast, toast())
        mend()
    }

    /** Searches communities in the screen's search box and taps the result at [index]. */
    fun Activity.chooseCommunity(text: String, index: Int) {
        type(this, R.id.et_search, text)
        click(this, R.id.bt_search)
        waitUntil("search results") { popup()?.isShowing == true && data(recycler(popup().contentView, R.id.rv_search)).isNotEmpty() }
        click(row(recycler(popup().contentView, R.id.rv_search), index))
    }

    /** A real PNG in the cache folder, as a gallery holds it. */
    fun Context.picture(color: Int, width: Int = 600, height: Int = width * 3 / 4): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        return File(cacheDir, "p$color.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /** Answers the picker this activity opened for request [code] with the files. */
    fun Activity.pick(code: Int, vararg files: File) {
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT to code, request.intent.action to request.requestCode)
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
    }
}
