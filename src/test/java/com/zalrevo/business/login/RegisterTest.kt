package com.zalrevo.business.login

import android.view.View
import com.zalrevo.business.R
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.login.CodeFragment
import com.zalrevo.business.main.login.PasswrodFragment
import com.zalrevo.business.main.login.RegisterActivity
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 3: register with phone, SMS code and password, then back on the login screen logged in. */
class RegisterTest : FlowTest() {

    private val phone = "13800000009"

    @Test
    fun newUserRegistersAndIsLoggedIn() {
        val login = launchLogin()
        login.view(R.id.tv_register).performClick()
        val request = started(login, RegisterActivity::class.java)
        val register = open(RegisterActivity::class.java, request)
        register.view(R.id.et_phone_number).type(phone)
        register.view(R.id.tv_next).performClick()
        val code = shown<CodeFragment>(register)
        assertEquals("验证码已发送至：$phone", code.view(R.id.tv_notice).text())
        println("CodeFragment shows: ${texts(code.view!!)}")
        code.view(R.id.et_code).type(backend.lastSmsCode(phone)!!)
        val password = shown<PasswrodFragment>(register)
        password.view(R.id.et_password).type("abc123")
        password.view(R.id.et_password_2).type("abc123")
        password.view(R.id.tv_next).performClick()
        waitUntil("registered") { register.isFinishing }
        println("PasswrodFragment shows: ${texts(password.view!!)}; toast: ${toast()}")
        assertEquals("注册成功", toast())

        shadowOf(login).receiveResult(request, shadowOf(register).resultCode, shadowOf(register).resultIntent)
        assertEquals(phone, login.view(R.id.et_phone_number).text())
        started(login, AuthenticationActivity::class.java)
        val user = UserCache.getInstance().entry
        assertEquals(phone, user.phone)
        assertEquals(0, user.type)
    }

    @Test
    fun phoneCodeAndPasswordStepsCheckTheirInput() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val next = register.view(R.id.tv_next)
        register.view(R.id.et_phone_number).type("1380000000")
        next.performClick()
        assertFalse(next.isSelected)
        assertNull(backend.lastSmsCode("1380000000"))
        register.view(R.id.et_phone_number).type("13800000001")
        next.performClick()
        waitUntil("registered phone toast") { toast() == "该手机号已注册" }
        assertTrue(none<CodeFragment>(register))

        register.view(R.id.et_phone_number).type(phone)
        next.performClick()
        val code = shown<CodeFragment>(register)
        val boxes = listOf(R.id.tv_code_0, R.id.tv_code_1, R.id.tv_code_2, R.id.tv_code_3).map { code.view(it) }
        code.view(R.id.et_code).type("12")
        assertEquals(listOf("1", "2", "", ""), boxes.map { it.text() })
        assertEquals(listOf(false, false, true, false), boxes.map { it.isSelected })
        val right = backend.lastSmsCode(phone)!!
        val wrong = if (right == "0000") "1111" else "0000"
        code.view(R.id.et_code).type(wrong)
        val error = code.view(R.id.tv_error_code)
        waitUntil("code error") { error.visibility == View.VISIBLE }
        assertEquals("验证码错误", error.text())
        assertTrue(none<PasswrodFragment>(register))
        code.view(R.id.et_code).type("1")
        assertEquals(View.INVISIBLE, error.visibility)
        code.view(R.id.et_code).type(right)

        val password = shown<PasswrodFragment>(register)
        val passwordError = password.view(R.id.tv_error_password)
        for ((first, second, message) in listOf(Triple("abc12", "abc12", "密码长度过短"),
                Triple("abc123", "abc124", "两次密码输入不同，请重新输入"))) {
            password.view(R.id.et_password).type(first)
            password.view(R.id.et_password_2).type(second)
            password.view(R.id.tv_next).performClick()
            assertEquals(View.VISIBLE, passwordError.visibility)
            assertEquals(message, passwordError.text())
        }
        assertFalse(register.isFinishing)
        password.view(R.id.back).performClick()
        shown<CodeFragment>(register)
    }
}
