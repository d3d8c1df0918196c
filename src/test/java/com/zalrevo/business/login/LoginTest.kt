/*
 * Exercises the login screen opened from the launcher. A private extension types the phone and
 * password and taps the login button. Each test then checks where the app routes and what the user
 * and chat caches hold; for the designer it also checks that the backend accepts the cached
 * session. A wrong password must leave no session and start nothing.
 */
package com.zalrevo.business.login

import com.zalrevo.business.*
import com.zalrevo.business.api.UserService
import com.zalrevo.business.main.cache.*
import com.zalrevo.business.main.login.LoginActivity
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.main.server.MainServerActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Log in from the launcher, routed by type; a wrong password shows the server's message. */
class LoginTest : AppTest() {

    /**
     * An extension on the activity, so each call reads as a user's input on that screen.
     */
    private fun LoginActivity.logIn(phone: String, password: String) {
        type(this, R.id.et_phone_number, phone)
        type(this, R.id.et_password, password)
        click(this, R.id.iv_login_btn)
    }

    @Test
    fun designerLogsInFromTheLauncher() {
        val login = launchLogin()
        login.logIn("13800000001", "123456")
        started(MainActivity::class.java)
        assertTrue(login.isFinishing)
        val user = UserCache.getInstance().entry
        assertEquals(2, user.type)
        assertEquals("u1001", ChatUserCache.getInstance().loginUser.chatAccount)
        // the backend knows the session: a later request with the cached token is answered
        val info = RetrofitManager.getRetrofit().create(UserService::class.java).getUserInfo(user.userId).blockingFirst()
        assertEquals("好家装饰有限公司", info.belongToInfo!!.companyName)
    }

    @Test
    fun failedLoginsShowTheServersMessageAndUsersAreRoutedByType() {
        val login = launchLogin()
        login.logIn("13800000001", "654321")
        waitUntil("wrong password toast") { toast() == "账号或密码错误" }
        assertFalse(UserCache.isLogin())
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)

        // Three fixture users, one per routing case: the service staff user opens the service
        // home, and the other two land on the authentication screen.
        for ((phone, screen) in listOf("13800000004" to MainServerActivity::class.java,
                "13800000003" to AuthenticationActivity::class.java,
                "13800000005" to AuthenticationActivity::class.java)) {
            UserCache.getInstance().clearCache()
            // The cache is cleared first so each pass starts logged out; login must still succeed
            // with the padded password, so the surrounding spaces may not reach the check.
            launchLogin().logIn(phone, " 123456 ")
            started(screen)
            assertEquals(phone, UserCache.getInstance().entry.phone)
        }
    }
}
