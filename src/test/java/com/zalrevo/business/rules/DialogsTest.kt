/*
 * Tests two dialog paths. AlertServer is a service whose show opens DialogActivity with a text and
 * reports the dismissal. AppDialog takes a title, message and buttons through chained calls. The
 * AlertServer test must create the service from the intent the application started and set up
 * FirstActivity before calling show. The AppDialog tests check its width against the display,
 * which buttons close it, and when back closes it.
 */
package com.zalrevo.business.rules

import android.app.Activity
import android.view.*
import android.widget.TextView
import com.zalrevo.business.*
import com.zalrevo.business.app.*
import com.zalrevo.business.main.login.FirstActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** AppDialog, and AlertServer's DialogActivity with its dismiss listener. */
class DialogsTest : AppTest() {

    @Test
    fun alertServerShowsItsTextAndReportsTheDismissOnce() {
        // the service BaseApplication started, created as the system does
        val app = RuntimeEnvironment.getApplication()
        // Started services are drained until the AlertServer one appears; first throws if none
        // matches.
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == AlertServer::class.java.name }
        Robolectric.buildService(AlertServer::class.java, started).create()
        Robolectric.buildActivity(FirstActivity::class.java).setup()

        var dismissed = 0
        // Stopping the DialogActivity that show starts fires the listener once.
        AlertServer.show("工地已结束").addOndissmissListener { dismissed++ }
        val intent = shadowOf(app).nextStartedActivity
        val screen = Robolectric.buildActivity(DialogActivity::class.java, intent).setup()
        assertEquals("工地已结束", text(screen.get(), R.id.remind))
        screen.pause().stop()
        assertEquals(1, dismissed)

        // A second show without a listener must not fire the first one again, so the count stays
        // 1.
        AlertServer.show(R.string.back_remind)
        val second = Robolectric.buildActivity(DialogActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals(app.getString(R.string.back_remind), texts(second.get()).single())
        second.pause().stop()
        assertEquals(1, dismissed)
    }

    private fun shownDialog(build: AppDialog.() -> Unit): Pair<Activity, AppDialog> {
        val activity = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        // Builds on a fresh FirstActivity, applies the configuration, then shows the dialog.
        return activity to AppDialog.createAppDialog(activity).apply(build).apply { show() }
    }

    /** Whether back's key-down is taken up as the start of a back press (not swallowed). */
    private fun AppDialog.backTracked(): Boolean {
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        onKeyDown(KeyEvent.KEYCODE_BACK, down)
        // Dialog's default back handling calls startTracking, which sets this flag, so the flag
        // shows whether the key reached that handling.
        return down.flags and KeyEvent.FLAG_START_TRACKING != 0
    }

    @Test
    fun appDialogShowsItsPartsAndClosesByItsButtons() {
        val clicks = ArrayList<String>()
        val (activity, dialog) = shownDialog {
            addTitle("提示").addMessage(R.string.back_remind)
                .addPositiveBtn("确定") { clicks.add("ok") }.addNegativeBtn(R.string.change) { clicks.add("no") }
        }
        val width = activity.resources.displayMetrics.widthPixels
        // Width is 80% of the screen, e.g. 1080 px gives 864; button maxWidth is two fifths of
        // that, 1728 / 5 = 345 by integer division.
        assertEquals((width * 0.8).toInt(), dialog.window!!.attributes.width)
        assertEquals((width * 0.8).toInt() * 2 / 5, (view(dialog, R.id.dialog_btn_positive) as TextView).maxWidth)
        // back is swallowed while a button listens
        assertFalse(dialog.backTracked())
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        click(dialog, R.id.dialog_btn_positive)
        assertEquals(listOf("ok"), clicks)
        assertFalse(dialog.isShowing)

        val (_, kept) = shownDialog {
            addMessage("继续？").addPositiveBtn("确定") { clicks.add("ok2") }
            // With auto close off, the positive button runs its listener but leaves the dialog
            // open; the negative button still closes it.
            setAutoCloseByPositiveBtn(false)
        }
        assertEquals(listOf("继续？", "确定"), texts(view(kept, R.id.app_dialog)))
        click(kept, R.id.dialog_btn_positive)
        assertTrue(kept.isShowing)
        click(kept, R.id.dialog_btn_negative)
        assertFalse(kept.isShowing)
        assertEquals(listOf("ok", "ok2"), clicks)
    }

    @Test
    fun messageOnlyDialogClosesByBack() {
        val (_, plain) = shownDialog { addMessage("只有消息") }
        // With no buttons the button row is hidden, and back both starts tracking and dismisses
        // the dialog.
        assertEquals(View.GONE, view(plain, R.id.dialog_btn_layout).visibility)
        assertTrue(plain.backTracked())
        plain.onBackPressed()
        assertFalse(plain.isShowing)
    }
}
