/*
 * Walks the registration screen through its three steps: a phone number, an SMS code read back
 * from the test backend, and a password typed twice. Each step is a fragment on the same activity,
 * so the test finds it by class once the previous step accepts its input. The first test hands the
 * finished activity's result to the login screen and checks that the new user arrives logged in.
 * The second test checks each step's validation and the back button on the password step.
 */
package com.zalrevo.business.login

import android.view.View
import com.zalrevo.business.*
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.login.*
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Register with phone, SMS code and password, then back on the login screen logged in. */
class RegisterTest : AppTest() {

    /**
     * A number the backend does not know yet, so it can be registered and can receive a code.
     */
    private val phone = "13800000009"

    @Test
    fun newUserRegistersAndIsLoggedIn() {
        val login = launchLogin()
        click(login, R.id.tv_register)
        val register = next(RegisterActivity::class.java).get()
        type(register, R.id.et_phone_number, phone)
        click(register, R.id.tv_next)
        val code = fragment(register, CodeFragment::class.java)
        assertEquals("验证码已发送至：$phone", text(code, R.id.tv_notice))
        // The code comes from the test backend rather than from a fixed value, so it matches
        // whatever code was generated.
        type(code, R.id.et_code, backend.lastSmsCode(phone)!!)
        val password = fragment(register, PasswrodFragment::class.java)
        type(password, R.id.et_password, "abc123")
        type(password, R.id.et_password_2, "abc123")
        click(password, R.id.tv_next)
        waitUntil("registered") { register.isFinishing }
        assertEquals("注册成功", toast())

        // Robolectric does not deliver activity results by itself, so the register activity's
        // result code and intent are fed to the login screen by hand.
        shadowOf(login).receiveResult(register.intent, shadowOf(register).resultCode, shadowOf(register).resultIntent)
        assertEquals(phone, text(login, R.id.et_phone_number))
        started(AuthenticationActivity::class.java)
        val user = UserCache.getInstance().entry
        assertEquals(phone, user.phone)
        // Type 0, like the user in the authentication tests who has not joined a company, which is
        // why the authentication screen opens.
        assertEquals(0, user.type)
    }

    @Test
    fun phoneCodeAndPasswordStepsCheckTheirInput() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val next = view(register, R.id.tv_next)
        // Ten digits are too short, so the button is not selected and no code is sent for that
        // number.
        type(register, R.id.et_phone_number, "1380000000")
        click(next)
        assertFalse(next.isSelected)
        assertNull(backend.lastSmsCode("1380000000"))
        type(register, R.id.et_phone_number, "13800000001")
        click(next)
        // An already registered number gets the server's refusal toast, and the code step never
        // opens.
        waitUntil("registered phone toast") { toast() == "该手机号已注册" }
        assertNull(find(register.supportFragmentManager, CodeFragment::class.java))

        type(register, R.id.et_phone_number, phone)
        click(next)
        val code = fragment(register, CodeFragment::class.java)
        val boxes = listOf(R.id.tv_code_0, R.id.tv_code_1, R.id.tv_code_2, R.id.tv_code_3).map { view(code, it) }
        type(code, R.id.et_code, "12")
        // Typing "12" fills the first two boxes and leaves the others blank; the third box is
        // selected as the next one to fill, giving false, false, true, false.
        assertEquals("1 2  ", text(code, R.id.tv_code_0, R.id.tv_code_1, R.id.tv_code_2, R.id.tv_code_3))
        assertEquals(listOf(false, false, true, false), boxes.map { it.isSelected })
        val right = backend.lastSmsCode(phone)!!
        // Picks a wrong code that cannot be equal to the right one.
        type(code, R.id.et_code, if (right == "0000") "1111" else "0000")
        val error = view(code, R.id.tv_error_code)
        waitUntil("code error") { error.visibility == View.VISIBLE }
        assertEquals("验证码错误", text(code, R.id.tv_error_code))
        assertNull(find(register.supportFragmentManager, PasswrodFragment::class.java))
        // Editing the code again hides the error before a complete code has been entered.
        type(code, R.id.et_code, "1")
        assertEquals(View.INVISIBLE, error.visibility)
        type(code, R.id.et_code, right)

        val password = fragment(register, PasswrodFragment::class.java)
        // Both cases stay on the password step: five characters are too short, and a mismatch is
        // refused even at a valid length.
        for ((first, second, message) in listOf(Triple("abc12", "abc12", "密码长度过短"),
                Triple("abc123", "abc124", "两次密码输入不同，请重新输入"))) {
            type(password, R.id.et_password, first)
            type(password, R.id.et_password_2, second)
            click(password, R.id.tv_next)
            assertEquals(View.VISIBLE, view(password, R.id.tv_error_password).visibility)
            assertEquals(message, text(password, R.id.tv_error_password))
        }
        assertFalse(register.isFinishing)
        // Back on the password step removes that fragment and shows the code step again.
        click(password, R.id.back)
        waitUntil("code step again") { code.isVisible && find(register.supportFragmentManager, PasswrodFragment::class.java) == null }
    }
}
