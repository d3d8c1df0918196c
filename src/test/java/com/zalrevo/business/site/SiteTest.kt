package com.zalrevo.business.site

import android.app.Activity
import android.content.*
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v4.app.*
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.*
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.business.*
import com.zalrevo.business.main.home.*
import com.zalrevo.business.main.login.FirstActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Ways through the app shared by the site tests: launcher, site list, a site; forms, pictures to pick. */
abstract class SiteTest : AppTest() {

    fun <T : Activity> open(c: Class<T>, intent: Intent): T = Robolectric.buildActivity(c, intent).setup().get()

    fun next(from: Activity): Intent = shadowOf(from).nextStartedActivity

    fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    fun data(recycler: RecyclerView): List<Any?> = (recycler.adapter as BaseQuickAdapter<*, *>).data

    fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    fun View.tap(id: Int) = findViewById<View>(id).performClick()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.text(vararg ids: Int) = ids.joinToString(" ") { "${findViewById<TextView>(it).text}" }

    /** Before each step taps the title's right button and expects the step's toast; the step then mends the form. */
    fun Activity.checks(vararg steps: Pair<String, () -> Unit>) = steps.forEach { (toast, mend) ->
        tap(R.id.right_btn)
        assertEquals(toast, toast())
        mend()
    }

    /** Logs in, starts the launcher and the main screen it routes to; waits for the site list. */
    fun openMain(phone: String = "13800000001"): MainActivity {
        loginAs(phone)
        val main = open(MainActivity::class.java, next(Robolectric.buildActivity(FirstActivity::class.java).setup().get()))
        waitUntil("site list") { data(siteList(main).view!!.findViewById(R.id.recycler)).isNotEmpty() }
        return main
    }

    fun siteList(main: MainActivity) = find(main.supportFragmentManager, HomeMangerListFragment::class.java)!!

    /** Taps the site row at [index] and waits for its detail. */
    fun openSite(main: MainActivity, index: Int): View {
        row(siteList(main).view!!.findViewById(R.id.recycler), index).performClick()
        val site = { find(main.supportFragmentManager, HomeManagerFragment::class.java)?.view }
        waitUntil("site detail") { site()?.findViewById<TextView>(R.id.tv_address)?.text?.isNotEmpty() == true }
        return site()!!
    }

    fun <T : Fragment> find(fm: FragmentManager, c: Class<T>): T? =
            fm.fragments.firstNotNullOfOrNull { if (c.isInstance(it)) c.cast(it) else find(it.childFragmentManager, c) }

    /** The laid-out row of the adapter position. */
    fun row(recycler: RecyclerView, position: Int): View {
        waitUntil("row $position") { recycler.findViewHolderForAdapterPosition(position) != null }
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Searches communities in the screen's search box and taps the result at [index]. */
    fun Activity.chooseCommunity(text: String, index: Int) {
        type(R.id.et_search, text)
        tap(R.id.bt_search)
        waitUntil("search results") { popup()?.isShowing == true && data(popup().contentView.findViewById(R.id.rv_search)).isNotEmpty() }
        row(popup().contentView.findViewById(R.id.rv_search), index).performClick()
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
