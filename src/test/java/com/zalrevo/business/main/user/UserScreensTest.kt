package com.zalrevo.business.main.user

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tencent.imsdk.TIMManager
import com.yanzhenjie.permission.PermissionActivity
import com.zalrevo.business.MainActivity
import com.zalrevo.business.MainFragment
import com.zalrevo.business.R
import com.zalrevo.business.api.UserService
import com.zalrevo.business.main.ScreenTest
import com.zalrevo.business.main.cache.ChatUserCache
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.eventbus.UserChange
import com.zalrevo.business.main.login.ChangePasswordActivity
import com.zalrevo.business.main.login.FirstActivity
import com.zalrevo.business.main.login.LoginActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.main.materials.ServerUserCenterFragment
import com.zalrevo.business.main.server.MainServerActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration

/** Jobs 25 to 28: the user centre, the profile, feedback and settings. */
class UserScreensTest : ScreenTest() {

    private val users get() = RetrofitManager.getRetrofit().create(UserService::class.java)

    /** A designer's main screen on its user tab, and the tab's view. */
    private fun userTab(): Pair<MainActivity, View> {
        val main = launch("13800000001", MainActivity::class.java)
        click(main, R.id.tv_tab_user)
        val tabs = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        return main to tabs.childFragmentManager.fragments.filterIsInstance<UserCenterFragment>().single().view!!
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun after(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Job 25: the service staff's user centre shows the cached user, opens its screens, redraws on UserChange. */
    @Test
    fun userCentre() {
        val home = launch("13800000004", MainServerActivity::class.java)
        click(home, R.id.tv_server_user)
        val centre = home.supportFragmentManager.fragments.filterIsInstance<ServerUserCenterFragment>().single().view!!
        assertEquals("周客服", text(centre, R.id.nick_name))
        for ((id, screen) in listOf(R.id.ly_user_info to UserInfoActivity::class.java, R.id.login to LoginActivity::class.java,
                R.id.ly_change_password to ChangePasswordActivity::class.java, R.id.ly_feed_back to FeedbackActivity::class.java,
                R.id.ly_setting to SettingActivity::class.java)) {
            click(centre, id)
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        UserCache.getInstance().setEntry(UserCache.getInstance().entry.apply { nickname = "周主管" })
        EventBus.getDefault().post(UserChange())
        after(0)
        assertEquals("周主管", text(centre, R.id.nick_name))
    }

    /** Job 26: a new nickname and a new avatar reach the server, the cache and the user centre. */
    @Test
    fun editProfile() {
        val (main, centre) = userTab()
        click(centre, R.id.ly_user_info)
        val info = next(main, UserInfoActivity::class.java)
        assertEquals("王设计师", text(info.window.decorView, R.id.nick_name))
        click(info, R.id.ly_nick_name)
        find(dialog().window!!.decorView, EditText::class.java)!!.setText("王大设计")
        dialog().getButton(BUTTON_POSITIVE).performClick()
        waitUntil("nickname saved") { UserCache.getInstance().entry.nickname == "王大设计" }
        assertEquals("王大设计", text(info.window.decorView, R.id.nick_name))
        assertEquals("王大设计", text(centre, R.id.nick_name))
        assertEquals("王大设计", users.getUserInfo(1001).blockingFirst().nickname)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        click(info, R.id.ly_head_icon)
        val cancelled = shadowOf(info).nextStartedActivityForResult
        shadowOf(info).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        settle(300)
        assertNull(UserCache.getInstance().entry.avatar)
        click(info, R.id.ly_head_icon)
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = File(info.cacheDir, "camera.png")
        photo.outputStream().use { Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitUntil("avatar saved") { UserCache.getInstance().entry.avatar != null }
        val avatar = UserCache.getInstance().entry.avatar
        assertEquals(avatar, users.getUserInfo(1001).blockingFirst().avatar)
        val bytes = URL(avatar).readBytes()
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, size)
        println("avatar $avatar: ${size.outWidth}x${size.outHeight}, ${bytes.size} bytes")
        assertTrue(bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() && size.outWidth in 1..1280)
        val head = info.findViewById<ImageView>(R.id.head_icon)
        val placeholder = info.getDrawable(R.drawable.ic_default_avatar)!!.constantState
        waitUntil("the new avatar shown") { head.drawable != null && head.drawable.constantState != placeholder }
    }

    /** Job 26: a refused permission toasts; refused for good it also offers the app's settings. */
    @Test
    fun avatarPermissionRefused() {
        loginAs("13800000001")
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        val asked = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        val pm = shadowOf(info.packageManager)
        asked.forEach { pm.setShouldShowRequestPermissionRationale(it, true) }
        click(info, R.id.ly_head_icon)
        val reason = dialog()
        reason.getButton(BUTTON_NEGATIVE).performClick()
        after(300)
        assertEquals("授权失败！", toast())
        assertSame(reason, dialog())

        asked.forEach { pm.setShouldShowRequestPermissionRationale(it, false) }
        ShadowToast.reset()
        click(info, R.id.ly_head_icon)
        val request = shadowOf(info).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, request.component!!.className)
        Robolectric.buildActivity(PermissionActivity::class.java, request).setup().get()
                .onRequestPermissionsResult(1, asked, IntArray(3) { PackageManager.PERMISSION_DENIED })
        after(300)
        assertEquals("授权失败！", toast())
        assertTrue(dialog().isShowing)
        println("settings dialog: ${texts(dialog().window!!.decorView)}")
        dialog().getButton(BUTTON_POSITIVE).performClick()
        after(0)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(info).nextStartedActivity.action)
    }

    /** Job 27: the feedback is sent and the screen closes. */
    @Test
    fun feedback() {
        val (main, centre) = userTab()
        click(centre, R.id.ly_feed_back)
        val screen = next(main, FeedbackActivity::class.java)
        screen.findViewById<EditText>(R.id.et_feed_back).setText("  进度提醒很有用  ")
        click(screen, R.id.submit)
        waitUntil("screen closed") { screen.isFinishing }
        assertEquals("反馈已提交", toast())
    }

    /** Job 27: an error (empty feedback) shows the server's message and keeps the screen and its text. */
    @Test
    fun feedbackErrorKeepsTheText() {
        loginAs("13800000001")
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.et_feed_back).setText("   ")
        click(screen, R.id.submit)
        waitUntil("the error") { ShadowToast.shownToastCount() > 0 }
        assertEquals("请填写反馈内容", toast())
        assertFalse(screen.isFinishing)
        assertEquals("   ", screen.findViewById<EditText>(R.id.et_feed_back).text.toString())
    }

    /** Job 28: version, update check, and log out after confirming. */
    @Test
    fun settings() {
        val (main, centre) = userTab()
        waitUntil("IM login") { TIMManager.getInstance().loginUser == "u1001" }
        click(centre, R.id.ly_setting)
        val screen = next(main, SettingActivity::class.java)
        assertEquals("1.0.0", text(screen.window.decorView, R.id.vision_code))
        click(screen, R.id.check_update)
        assertEquals("已是最新版本", toast())

        click(screen, R.id.login_out)
        dialog().getButton(BUTTON_NEGATIVE).performClick()
        after(0)
        assertTrue(UserCache.isLogin() && TIMManager.getInstance().loginUser == "u1001")
        click(screen, R.id.login_out)
        dialog().getButton(BUTTON_POSITIVE).performClick()
        after(0)
        assertNull(TIMManager.getInstance().loginUser)
        assertFalse(UserCache.isLogin())
        assertNull(ChatUserCache.getInstance().loginUser.imUserName)
        assertTrue(main.isFinishing && screen.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        val launcher = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        assertFalse(launcher.isFinishing)
    }
}
