package com.zalrevo.business.login

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.zalrevo.business.MainActivity
import com.zalrevo.business.R
import com.zalrevo.business.main.cache.ChatUserCache
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.login.FirstActivity
import com.zalrevo.business.main.login.LoginActivity
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 6: a user waiting for a company's invite agrees to it, refuses it, refreshes, logs out. */
class AuthenticationTest : FlowTest() {

    private fun launch(): AuthenticationActivity {
        val first = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        return open(first, AuthenticationActivity::class.java)
    }

    private fun invite(): AlertDialog {
        waitUntil("invite dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun invitedUserAgreesAndBecomesTheCompanysDesigner() {
        loginAs("13800000005")
        val auth = launch()
        val dialog = invite()
        println("AuthenticationActivity shows: ${texts(auth)}; dialog: ${texts(dialog.window!!.decorView)}")
        assertEquals("“好家装饰有限公司”邀请您成为本公司设计师。", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        started(auth, MainActivity::class.java)
        assertTrue(auth.isFinishing)
        val user = UserCache.getInstance().entry
        assertEquals(2, user.type)
        assertEquals("好家装饰有限公司", user.belongToInfo!!.companyName)
        // the launcher now takes the user straight to the main screen
        started(Robolectric.buildActivity(FirstActivity::class.java).setup().get(), MainActivity::class.java)
    }

    @Test
    fun refusedInviteStaysRefreshFindsNoneAndLogOutOpensLogin() {
        loginAs("13800000005")
        val auth = launch()
        invite().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil("refusal sent") { ShadowDialog.getLatestDialog()?.isShowing != true }
        auth.view(R.id.et_refresh).performClick()
        waitUntil("refresh answered") { ShadowDialog.getLatestDialog()?.isShowing != true }
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog)
        assertFalse(auth.isFinishing)
        assertNull(shadowOf(auth).nextStartedActivity)
        assertEquals(0, UserCache.getInstance().entry.type)

        auth.view(R.id.et_login_out).performClick()
        started(auth, LoginActivity::class.java)
        assertTrue(auth.isFinishing)
        assertFalse(UserCache.isLogin())
        assertNull(ChatUserCache.getInstance().loginUser.chatAccount)
    }

    @Test
    fun staffUserIsToldAndRoutedToTheMainScreen() {
        loginAs("13800000003")
        val auth = launch()
        started(auth, MainActivity::class.java)
        assertEquals("您已是好家装饰有限公司的员工", toast())
        assertTrue(auth.isFinishing)
    }
}
