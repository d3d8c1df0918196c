/*
 * Exercises the user centre screens: opening each screen from the centre, editing the nickname and
 * avatar, refusing permissions, sending feedback, and the settings screen with log out. Each test
 * launches an activity for a logged-in account, then acts on views or dialogs. It then runs the
 * main looper or polls a condition, because requests and toasts arrive later. Saved changes are
 * checked against the local UserCache and against what the app's Retrofit UserService returns.
 */
package com.zalrevo.business.main.user

import android.Manifest.permission.*
import android.app.Activity
import android.content.DialogInterface.*
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.*
import com.tencent.imsdk.TIMManager
import com.yanzhenjie.permission.PermissionActivity
import com.zalrevo.business.*
import com.zalrevo.business.api.UserService
import com.zalrevo.business.main.cache.*
import com.zalrevo.business.main.login.*
import com.zalrevo.business.main.materials.ServerUserCenterFragment
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.main.server.MainServerActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** Jobs 25 to 28: the user centre, the profile, feedback and settings. */
class UserScreensTest : AppTest() {

    // A getter, so a new service is created from the current Retrofit instance on each use.
    private val users get() = RetrofitManager.getRetrofit().create(UserService::class.java)

    /** A designer's main screen on its user tab, and the tab's view. */
    private fun userTab(): Pair<MainActivity, View> {
        val main = launch("13800000001", MainActivity::class.java).get()
        click(main, R.id.tv_tab_user)
        return main to fragment(main, UserCenterFragment::class.java).view!!
    }

    // Advances the paused main looper by the given time, running posted tasks that fall due within
    // it; after(0) runs only tasks already due.
    private fun after(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The service staff's user centre shows the cached user and opens its screens. */
    @Test
    fun userCentre() {
        val home = launch("13800000004", MainServerActivity::class.java).get()
        click(home, R.id.tv_server_user)
        val centre = fragment(home, ServerUserCenterFragment::class.java).view!!
        assertEquals("周客服", text(centre, R.id.nick_name))
        // Each pair is a clickable row and the activity it must start; checking after every click
        // stops one row's launch from satisfying another.
        for ((id, screen) in listOf(R.id.ly_user_info to UserInfoActivity::class.java, R.id.login to LoginActivity::class.java,
                R.id.ly_change_password to ChangePasswordActivity::class.java, R.id.ly_feed_back to FeedbackActivity::class.java,
                R.id.ly_setting to SettingActivity::class.java)) {
            click(centre, id)
            started(screen)
        }
    }

    /** A new nickname and a new avatar reach the server, the cache and the user centre. */
    @Test
    fun editProfile() {
        val (_, centre) = userTab()
        click(centre, R.id.ly_user_info)
        val info = next(UserInfoActivity::class.java).get()
        assertEquals("王设计师", text(info, R.id.nick_name))
        click(info, R.id.ly_nick_name)
        find(dialog().window!!.decorView, EditText::class.java)!!.setText("王大设计")
        dialog().getButton(BUTTON_POSITIVE).performClick()
        // The save is asynchronous, so the cache is polled; then the info screen, the centre and
        // the server must all show the new name.
        waitUntil("nickname saved") { UserCache.getInstance().entry.nickname == "王大设计" }
        assertEquals("王大设计", text(info, R.id.nick_name))
        assertEquals("王大设计", text(centre, R.id.nick_name))
        assertEquals("王大设计", users.getUserInfo(1001).blockingFirst().nickname)

        // Granted up front, so clicking the avatar row goes straight to the picker without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        click(info, R.id.ly_head_icon)
        val cancelled = shadowOf(info).nextStartedActivityForResult
        // A cancelled pick changes nothing: once pending requests finish the avatar is still null.
        shadowOf(info).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        requestsDone()
        assertNull(UserCache.getInstance().entry.avatar)
        val photo = File(info.cacheDir, "camera.png")
        // A 3000x2000 PNG in the cache folder serves as the photo the picker returns.
        photo.outputStream().use { Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // the compressor can't write its folder: the error is shown and the screen let go
        val taken = File(info.cacheDir, "luban").apply { writeText("") }
        click(info, R.id.ly_head_icon)
        shadowOf(info).receiveResult(shadowOf(info).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitUntil("error shown") { toast() == "网络连接失败，请检查网络" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // With the blocking file gone, the next pick can compress and upload.
        taken.delete()
        click(info, R.id.ly_head_icon)
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitUntil("avatar saved") { UserCache.getInstance().entry.avatar != null }
        // The cached avatar must equal the one the server now returns for the same user.
        assertEquals(UserCache.getInstance().entry.avatar, users.getUserInfo(1001).blockingFirst().avatar)
        val head = info.findViewById<ImageView>(R.id.head_icon)
        // The default avatar's constant state marks the placeholder, so the wait ends only once a
        // different drawable is loaded.
        val placeholder = info.getDrawable(R.drawable.ic_default_avatar)!!.constantState
        waitUntil("the new avatar shown") { head.drawable != null && head.drawable.constantState != placeholder }
    }

    /** A refused permission toasts; refused for good it also offers the app's settings. */
    @Test
    fun avatarPermissionRefused() {
        loginAs("13800000001")
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        val asked = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        val pm = shadowOf(info.packageManager)
        // With a rationale required, the first click shows a reason dialog; its negative button
        // refuses, which toasts and leaves that same dialog as the latest one.
        asked.forEach { pm.setShouldShowRequestPermissionRationale(it, true) }
        click(info, R.id.ly_head_icon)
        val reason = dialog()
        reason.getButton(BUTTON_NEGATIVE).performClick()
        // Running 300 ms of looper time lets posted work, including the toast, complete before it
        // is read.
        after(300)
        assertEquals("授权失败！", toast())
        assertSame(reason, dialog())

        // Without a rationale the request goes to PermissionActivity, where all three are denied;
        // that toasts and shows a dialog whose positive button opens the app's details settings.
        asked.forEach { pm.setShouldShowRequestPermissionRationale(it, false) }
        // Cleared so the next toast read comes from the second refusal, not the first.
        ShadowToast.reset()
        click(info, R.id.ly_head_icon)
        next(PermissionActivity::class.java).get().onRequestPermissionsResult(1, asked, IntArray(3) { PackageManager.PERMISSION_DENIED })
        after(300)
        assertEquals("授权失败！", toast())
        assertTrue(dialog().isShowing)
        dialog().getButton(BUTTON_POSITIVE).performClick()
        after(0)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(info).nextStartedActivity.action)
    }

    /** The feedback is sent and the screen closes. */
    @Test
    fun feedback() {
        val (_, centre) = userTab()
        click(centre, R.id.ly_feed_back)
        val screen = next(FeedbackActivity::class.java).get()
        type(screen, R.id.et_feed_back, "  进度提醒很有用  ")
        click(screen, R.id.submit)
        // Success finishes the screen and toasts a confirmation.
        waitUntil("screen closed") { screen.isFinishing }
        assertEquals("反馈已提交", toast())
    }

    /** An error (empty feedback) shows the server's message and keeps the screen and its text. */
    @Test
    fun feedbackErrorKeepsTheText() {
        loginAs("13800000001")
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Whitespace-only text is sent as typed; the error message is toasted while the screen
        // stays open with its text unchanged.
        type(screen, R.id.et_feed_back, "   ")
        click(screen, R.id.submit)
        waitUntil("the error") { ShadowToast.shownToastCount() > 0 }
        assertEquals("请填写反馈内容", toast())
        assertFalse(screen.isFinishing)
        assertEquals("   ", text(screen, R.id.et_feed_back))
    }

    /** Version, update check, and log out after confirming. */
    @Test
    fun settings() {
        val (main, centre) = userTab()
        click(centre, R.id.ly_setting)
        val screen = next(SettingActivity::class.java).get()
        assertEquals("1.0.0", text(screen, R.id.vision_code))
        click(screen, R.id.check_update)
        assertEquals("已是最新版本", toast())

        click(screen, R.id.login_out)
        // Cancelling keeps both the app login and the chat login.
        dialog().getButton(BUTTON_NEGATIVE).performClick()
        after(0)
        assertTrue(UserCache.isLogin() && TIMManager.getInstance().loginUser == "u1001")
        click(screen, R.id.login_out)
        // Confirming logs out of chat and the app, clears the chat user name, finishes both
        // activities and opens login; a fresh FirstActivity then stays open.
        dialog().getButton(BUTTON_POSITIVE).performClick()
        after(0)
        assertNull(TIMManager.getInstance().loginUser)
        assertFalse(UserCache.isLogin())
        assertNull(ChatUserCache.getInstance().loginUser.imUserName)
        assertTrue(main.isFinishing && screen.isFinishing)
        started(LoginActivity::class.java)
        assertFalse(Robolectric.buildActivity(FirstActivity::class.java).setup().get().isFinishing)
    }
}
