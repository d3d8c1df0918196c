package com.zalrevo.business.login

import android.os.Looper
import com.zalrevo.business.MainActivity
import com.zalrevo.business.R
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.login.ChangePasswordActivity
import com.zalrevo.business.main.login.CodeFragment
import com.zalrevo.business.main.login.PasswrodFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 4: reset the password with an SMS code; the new password logs in, the old one no more. */
class ResetPasswordTest : FlowTest() {

    private val phone = "13800000001"

    @Test
    fun userResetsThePasswordAndLogsInWithTheNewOne() {
        val login = launchLogin()
        login.view(R.id.tv_forget_password).performClick()
        val request = started(login, ChangePasswordActivity::class.java)
        val reset = open(ChangePasswordActivity::class.java, request)
        reset.view(R.id.et_phone_number).type(phone)
        reset.view(R.id.tv_next).performClick()
        shown<CodeFragment>(reset).view(R.id.et_code).type(backend.lastSmsCode(phone)!!)
        val password = shown<PasswrodFragment>(reset)
        password.view(R.id.et_password).type("654321")
        password.view(R.id.et_password_2).type("654321")
        password.view(R.id.tv_next).performClick()
        waitUntil("password changed") { reset.isFinishing }
        shadowOf(login).receiveResult(request, shadowOf(reset).resultCode, shadowOf(reset).resultIntent)
        assertFalse(UserCache.isLogin())

        login.view(R.id.et_phone_number).type(phone)
        login.view(R.id.et_password).type("123456")
        login.view(R.id.iv_login_btn).performClick()
        waitUntil("old password refused") { toast() == "账号或密码错误" }
        println("LoginActivity after reset, old password: ${texts(login)}; toast: ${toast()}")
        login.view(R.id.et_password).type("654321")
        login.view(R.id.iv_login_btn).performClick()
        started(login, MainActivity::class.java)
        assertEquals(phone, UserCache.getInstance().entry.phone)
    }

    @Test
    fun onlyRegisteredPhonesGetACodeAndTheResendWaitsOutTheCountdown() {
        val reset = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        reset.view(R.id.et_phone_number).type("13800000009")
        reset.view(R.id.tv_next).performClick()
        waitUntil("unknown phone toast") { toast() == "该手机号未注册" }
        assertTrue(none<CodeFragment>(reset))

        reset.view(R.id.et_phone_number).type(phone)
        reset.view(R.id.tv_next).performClick()
        val code = shown<CodeFragment>(reset)
        val resend = code.view(R.id.tv_get_code)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("重新发送（59s）", resend.text())
        val first = backend.lastSmsCode(phone)
        resend.performClick()
        looper.idleFor(Duration.ofSeconds(58))
        assertEquals("重新发送（1s）", resend.text())
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("", resend.text())
        assertEquals(first, backend.lastSmsCode(phone))

        // the resend keeps the reset's SMS type, so a registered phone gets its new code
        resend.performClick()
        waitUntil("countdown restarted") { looper.idleFor(Duration.ofSeconds(1)); resend.text() == "重新发送（59s）" }
        code.view(R.id.et_code).type(backend.lastSmsCode(phone)!!)
        assertTrue(shown<PasswrodFragment>(reset).arguments!!.getBoolean("isPassword"))
    }
}
