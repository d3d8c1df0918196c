/*
 * Covers the forgotten-password flow, which reuses the code and password fragments of registration
 * inside ChangePasswordActivity. One test resets a registered user's password, then tries both the
 * old and the new password on the login screen. The other test checks that an unknown phone gets
 * no code. It also checks that the resend link only works once the countdown, run on the paused
 * main looper, has finished.
 */
package com.zalrevo.business.login

import android.os.Looper
import com.zalrevo.business.*
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.login.*
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Reset the password with an SMS code; the new password logs in, the old one no more. */
class ResetPasswordTest : AppTest() {

    private val phone = "13800000001"

    @Test
    fun userResetsThePasswordAndLogsInWithTheNewOne() {
        val login = launchLogin()
        click(login, R.id.tv_forget_password)
        val reset = next(ChangePasswordActivity::class.java).get()
        type(reset, R.id.et_phone_number, phone)
        click(reset, R.id.tv_next)
        type(fragment(reset, CodeFragment::class.java), R.id.et_code, backend.lastSmsCode(phone)!!)
        val password = fragment(reset, PasswrodFragment::class.java)
        type(password, R.id.et_password, "654321")
        type(password, R.id.et_password_2, "654321")
        click(password, R.id.tv_next)
        waitUntil("password changed") { reset.isFinishing }
        // The result is passed back by hand; unlike after registration, nobody may be logged in
        // after a reset.
        shadowOf(login).receiveResult(reset.intent, shadowOf(reset).resultCode, shadowOf(reset).resultIntent)
        assertFalse(UserCache.isLogin())

        type(login, R.id.et_phone_number, phone)
        type(login, R.id.et_password, "123456")
        click(login, R.id.iv_login_btn)
        waitUntil("old password refused") { toast() == "账号或密码错误" }
        type(login, R.id.et_password, "654321")
        click(login, R.id.iv_login_btn)
        started(MainActivity::class.java)
        assertEquals(phone, UserCache.getInstance().entry.phone)
    }

    @Test
    fun onlyRegisteredPhonesGetACodeAndTheResendWaitsOutTheCountdown() {
        val reset = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        type(reset, R.id.et_phone_number, "13800000009")
        click(reset, R.id.tv_next)
        waitUntil("unknown phone toast") { toast() == "该手机号未注册" }
        assertNull(find(reset.supportFragmentManager, CodeFragment::class.java))

        type(reset, R.id.et_phone_number, phone)
        click(reset, R.id.tv_next)
        val code = fragment(reset, CodeFragment::class.java)
        val resend = view(code, R.id.tv_get_code)
        val looper = shadowOf(Looper.getMainLooper())
        // Time advances on the paused main looper, so the countdown moves only when the test lets
        // it.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("重新发送（59s）", text(code, R.id.tv_get_code))
        val first = backend.lastSmsCode(phone)
        // Tapped during the countdown: no new code may be sent, which the equality check below
        // confirms.
        resend.performClick()
        // Together with the first second this makes 59 seconds, so one second remains on the
        // label.
        looper.idleFor(Duration.ofSeconds(58))
        assertEquals("重新发送（1s）", text(code, R.id.tv_get_code))
        looper.idleFor(Duration.ofSeconds(1))
        // At 60 seconds the label empties and the link can be used again.
        assertEquals("", text(code, R.id.tv_get_code))
        assertEquals(first, backend.lastSmsCode(phone))

        // the resend keeps the reset's SMS type, so a registered phone gets its new code
        resend.performClick()
        // Steps one second at a time until the restarted countdown shows 59 again, which shows
        // that a new request went out.
        waitUntil("countdown restarted") { looper.idleFor(Duration.ofSeconds(1)); text(code, R.id.tv_get_code) == "重新发送（59s）" }
        type(code, R.id.et_code, backend.lastSmsCode(phone)!!)
        // The password step is told through its isPassword argument that it changes a password.
        assertTrue(fragment(reset, PasswrodFragment::class.java).arguments!!.getBoolean("isPassword"))
    }
}
