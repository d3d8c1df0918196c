package com.zalrevo.business.rules

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.zalrevo.business.AppTest
import com.zalrevo.business.R
import com.zalrevo.business.app.AlertServer
import com.zalrevo.business.app.AppDialog
import com.zalrevo.business.app.DialogActivity
import com.zalrevo.business.main.login.FirstActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 32: AppDialog, and AlertServer's DialogActivity with its dismiss listener. */
class DialogsTest : AppTest() {

    @Test
    fun alertServerShowsItsTextAndReportsTheDismissOnce() {
        // the service BaseApplication started, created as the system does
        val app = RuntimeEnvironment.getApplication()
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == AlertServer::class.java.name }
        Robolectric.buildService(AlertServer::class.java, started).create()
        Robolectric.buildActivity(FirstActivity::class.java).setup()

        var dismissed = 0
        AlertServer.show("工地已结束").addOndissmissListener { dismissed++ }
        val intent = shadowOf(app).nextStartedActivity
        val screen = Robolectric.buildActivity(DialogActivity::class.java, intent).setup()
        assertEquals("工地已结束", screen.get().findViewById<TextView>(R.id.remind).text.toString())
        screen.pause().stop()
        assertEquals(1, dismissed)

        AlertServer.show(R.string.back_remind)
        val second = Robolectric.buildActivity(DialogActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals(app.getString(R.string.back_remind), texts(second.get()).single())
        second.pause().stop()
        assertEquals(1, dismissed)
    }

    private fun shownDialog(build: AppDialog.() -> Unit): Pair<Activity, AppDialog> {
        val activity = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        return activity to AppDialog.createAppDialog(activity).apply(build).apply { show() }
    }

    /** Whether back's key-down is taken up as the start of a back press (not swallowed). */
    private fun AppDialog.backTracked(): Boolean {
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        onKeyDown(KeyEvent.KEYCODE_BACK, down)
        return down.flags and KeyEvent.FLAG_START_TRACKING != 0
    }

    private fun AppDialog.view(id: Int) = findViewById<View>(id)
    private fun AppDialog.text(id: Int) = (view(id) as TextView).text.toString()

    @Test
    fun appDialogShowsItsPartsAndClosesByItsButtons() {
        val clicks = ArrayList<String>()
        val (activity, dialog) = shownDialog {
            addTitle("提示").addMessage(R.string.back_remind)
                .addPositiveBtn("确定") { clicks.add("ok") }.addNegativeBtn(R.string.change) { clicks.add("no") }
        }
        assertEquals(listOf("提示", "再按一次退出", "确定", "修改"),
            listOf(R.id.dialog_caption, R.id.dialog_message, R.id.dialog_btn_positive, R.id.dialog_btn_negative).map { dialog.text(it) })
        val width = activity.resources.displayMetrics.widthPixels
        assertEquals((width * 0.8).toInt(), dialog.window!!.attributes.width)
        assertEquals((width * 0.8).toInt() * 2 / 5, (dialog.view(R.id.dialog_btn_positive) as TextView).maxWidth)
        // back is swallowed while a button listens
        assertFalse(dialog.backTracked())
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.view(R.id.dialog_btn_positive).performClick()
        assertEquals(listOf("ok"), clicks)
        assertFalse(dialog.isShowing)

        val (_, kept) = shownDialog {
            addMessage("继续？").addPositiveBtn("确定") { clicks.add("ok2") }
            setAutoCloseByPositiveBtn(false)
        }
        assertEquals(listOf("继续？", "确定"), texts(kept.view(R.id.app_dialog)))
        kept.view(R.id.dialog_btn_positive).performClick()
        assertTrue(kept.isShowing)
        kept.view(R.id.dialog_btn_negative).performClick()
        assertFalse(kept.isShowing)
        assertEquals(listOf("ok", "ok2"), clicks)
    }

    @Test
    fun messageOnlyAndCustomDialogs() {
        val (activity, plain) = shownDialog { addMessage("只有消息") }
        assertEquals(View.GONE, plain.view(R.id.dialog_btn_layout).visibility)
        assertTrue(plain.backTracked())
        plain.onBackPressed()
        assertFalse(plain.isShowing)

        val content = TextView(activity).apply { text = "自定义内容" }
        val (_, custom) = shownDialog {
            addTitle("标题").addMessage("消息").setCustomTitleView(R.layout.item_common_dialog_nobtn).setCustomContentView(content)
        }
        assertNotNull(custom.customTitleView.findViewById<View>(R.id.remind))
        assertEquals(custom.view(R.id.ll_content_container), content.parent)
        assertEquals(listOf("自定义内容"), texts(custom.view(R.id.app_dialog)))
    }
}
