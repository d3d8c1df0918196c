/*
 * Drives the authentication screen that the launcher opens for a user who has not yet joined a
 * company, and for one who already has. Each test logs in a fixture user and builds the launcher
 * so it routes onward. It then acts on the invite dialog, or on the screen's refresh and log-out
 * buttons. The checks read back the user cache, the stored parcelable, the chat-user table and the
 * next started activity, so they cover both what the screen shows and what it persists.
 */
package com.zalrevo.business.login

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.blankj.utilcode.util.CacheDoubleUtils
import com.zalrevo.business.*
import com.zalrevo.business.api.DbUtil
import com.zalrevo.business.main.cache.*
import com.zalrevo.business.main.data.*
import com.zalrevo.business.main.login.*
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A user waiting for a company's invite agrees to it, refuses it, refreshes, logs out. */
class AuthenticationTest : AppTest() {

    /**
     * Logging in first gives the launcher a session, so it moves on; the returned activity is the
     * one the later checks test for finishing.
     */
    private fun launch(phone: String): AuthenticationActivity {
        loginAs(phone)
        Robolectric.buildActivity(FirstActivity::class.java).setup()
        return next(AuthenticationActivity::class.java).get()
    }

    private fun invite(): AlertDialog {
        // The invite arrives asynchronously, so this polls until the latest dialog is a showing
        // AlertDialog rather than reading it at once.
        waitUntil("invite dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return dialog()
    }

    @Test
    fun invitedUserAgreesAndBecomesTheCompanysDesigner() {
        val auth = launch("13800000005")
        // Taken before agreeing, so it can be compared with the token after the profile reloads.
        val token = UserCache.getInstance().entry.token
        val dialog = invite()
        assertEquals("“好家装饰有限公司”邀请您成为本公司设计师。", text(dialog, android.R.id.message))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        started(MainActivity::class.java)
        assertTrue(auth.isFinishing)
        val user = UserCache.getInstance().entry
        assertEquals("好家装饰有限公司", user.belongToInfo!!.companyName)
        // the reloaded profile carries no token: the cached one stays, in memory and stored; the chat user is saved
        val stored = CacheDoubleUtils.getInstance().getParcelable("userInfo", UserInfo.CREATOR)!!
        // Type 2 is also what the designer login test expects; checking memory and storage
        // together catches a write to only one of them.
        assertEquals(listOf(2, token, 2, token), listOf(user.type, user.token, stored.type, stored.token))
        val row = DbUtil.getInstance().selectById(ChatUser::class.java, 1005)
        assertEquals(listOf("u1005", user.userInfoCommon!!.chatPwd), listOf(row.chatAccount, row.usersig))
        // the launcher now takes the user straight to the main screen
        Robolectric.buildActivity(FirstActivity::class.java).setup()
        started(MainActivity::class.java)
    }

    @Test
    fun refusedInviteStaysRefreshFindsNoneAndLogOutOpensLogin() {
        val auth = launch("13800000005")
        invite().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Waiting until no dialog shows lets the refusal's request finish before refresh is
        // tapped, so the two do not overlap.
        waitUntil("refusal sent") { ShadowDialog.getLatestDialog()?.isShowing != true }
        click(auth, R.id.et_refresh)
        waitUntil("refresh answered") { ShadowDialog.getLatestDialog()?.isShowing != true }
        // After the refresh, a new AlertDialog would mean another invite was found; none may
        // appear, and the screen stays open with type 0.
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog)
        assertFalse(auth.isFinishing)
        assertNull(shadowOf(auth).nextStartedActivity)
        assertEquals(0, UserCache.getInstance().entry.type)

        // Log-out runs on the same open screen after the refusal, so a refused invite must still
        // leave the user a way out.
        click(auth, R.id.et_login_out)
        started(LoginActivity::class.java)
        assertTrue(auth.isFinishing)
        assertFalse(UserCache.isLogin())
        assertNull(ChatUserCache.getInstance().loginUser.chatAccount)
    }

    @Test
    fun staffUserIsToldAndRoutedToTheMainScreen() {
        // This fixture user is already staff, so no invite is awaited; the screen only toasts,
        // routes onward and finishes.
        val auth = launch("13800000003")
        started(MainActivity::class.java)
        assertEquals("您已是好家装饰有限公司的员工", toast())
        assertTrue(auth.isFinishing)
    }
}
