/*
 * Covers the request layer: headers on each call, a new token taken from a response, the converter
 * that unwraps the Result envelope, and what NetworkError does per code. Tests go through
 * RetrofitManager's shared Retrofit; one rebuilds it with an extra interceptor to see outgoing
 * headers and add response headers. The NetworkError cases run in sequence on one FirstActivity,
 * so each toast is read right after its call.
 */
package com.zalrevo.business.rules

import com.alibaba.fastjson.JSONException
import com.blankj.utilcode.util.CacheDoubleUtils
import com.zalrevo.business.*
import com.zalrevo.business.api.UserService
import com.zalrevo.business.main.cache.*
import com.zalrevo.business.main.chat.NoticeActivity
import com.zalrevo.business.main.data.*
import com.zalrevo.business.main.login.*
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.*
import com.zalrevo.business.request.converter.CodeErrorException
import com.zalrevo.business.request.user.LoginParameter
import java.lang.reflect.Type
import java.net.ConnectException
import okhttp3.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response

/** Request headers and token, the Result envelope, and what NetworkError does per code. */
class NetworkRulesTest : AppTest() {

    /**
     * Asserts that no further activity was started.
     */
    private fun noneStarted() = assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

    private fun login(phone: String) = LoginParameter().apply { this.phone = phone; password = "123456" }

    @Test
    fun signedInElsewhereLogsOutToLogin() {
        loginAs("13800000001")
        // the account signs in on another device
        RetrofitManager.getRetrofit().create(UserService::class.java).login(login("13800000001")).blockingFirst()
        Robolectric.buildActivity(FirstActivity::class.java).setup()
        val main = next(MainActivity::class.java).get()
        // Logout clears the user, toasts, opens login, finishes main and clears the chat account.
        waitUntil("logged out") { !UserCache.isLogin() }
        assertEquals("已在其他位置登录", toast())
        started(LoginActivity::class.java)
        assertTrue(main.isFinishing)
        assertNull(ChatUserCache.getInstance().loginUser.chatAccount)
    }

    @Test
    fun headersGoOutAndANewTokenIsKept() {
        // the app's client; a last interceptor sees requests and adds tokens to answers
        val seen = ArrayList<Headers>()
        var answer: String? = null
        val app = RetrofitManager.getRetrofit()
        // Added last, so it runs after the app's own interceptors have set headers, and its
        // changed response passes back through them.
        val client = (app.callFactory() as OkHttpClient).newBuilder().addInterceptor { chain ->
            seen.add(chain.request().headers())
            val response = chain.proceed(chain.request())
            answer?.let { response.newBuilder().header("Authorization", it).build() } ?: response
        }.build()
        val users = app.newBuilder().client(client).build().create(UserService::class.java)

        users.login(login("13800000002")).blockingFirst()
        with(seen.last()) {
            // Before login, version, os and appType are sent, userId and userType are 0, and no
            // Authorization header goes out.
            assertEquals(listOf("1.0.0", "1", "2", "0", "0"), listOf(get("version"), get("os"), get("appType"), get("userId"), get("userType")))
            assertNull(get("Authorization"))
        }
        val user = loginAs("13800000002")
        val token = user.token
        answer = "token-from-server"
        assertEquals(user.userId, users.getUserInfo(user.userId).blockingFirst().userId)
        with(seen.last()) {
            // After login the token, the user id and user type 3 for this account are sent.
            assertEquals(listOf(token, "${user.userId}", "3"), listOf(get("Authorization"), get("userId"), get("userType")))
        }
        // A non-blank Authorization on a response replaces the cached token; a blank one is
        // ignored.
        assertEquals("token-from-server", UserCache.getInstance().entry.token)
        answer = "  "
        users.login(login("13800000003")).blockingFirst()
        assertEquals("token-from-server", UserCache.getInstance().entry.token)
    }

    /**
     * Runs JSON through the Retrofit response converter for the given type.
     */
    private fun <T> convert(type: Type, json: String): T =
        RetrofitManager.getRetrofit().responseBodyConverter<T>(type, arrayOf())
            .convert(ResponseBody.create(MediaType.parse("application/json"), json))!!

    private fun codeOf(json: String) = assertThrows(CodeErrorException::class.java) { convert<UserInfo>(UserInfo::class.java, json) }

    @Test
    fun converterUnwrapsTheResultEnvelope() {
        val user = convert<UserInfo>(UserInfo::class.java, """{"resultCode":200,"data":{"userId":7,"nickname":"王"}}""")
        assertEquals(listOf(7, "王"), listOf(user.userId, user.nickname))
        // A body without resultCode is parsed as the type directly.
        assertEquals(8, convert<UserInfo>(UserInfo::class.java, """{"userId":8}""").userId)
        // A success code with empty data fails with code 399.
        assertEquals(399, codeOf("""{"resultCode":200,"data":""}""").resultCode)
        assertEquals(1003, codeOf("""{"resultCode":1003,"resultMessage":"用户不存在"}""").resultCode)
    }

    private fun codeError(code: Int, text: String) = CodeErrorException(Result().apply { resultCode = code; resultMessage = text })

    @Test
    fun networkErrorActsPerCode() {
        // on the login screen a 400 logs out but opens no second login screen
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        loginAs("13800000001")
        NetworkError.error(login, CodeErrorException(400))
        assertEquals("已在其他位置登录", toast())
        assertFalse(UserCache.isLogin())
        assertFalse(login.isFinishing)
        noneStarted()

        val first = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        loginAs("13800000001")
        // 399 resets the user type to 0 in memory and storage, opens authentication and finishes
        // the activity.
        NetworkError.error(first, CodeErrorException(399))
        assertEquals(0, UserCache.getInstance().entry.type)
        assertEquals(0, CacheDoubleUtils.getInstance().getParcelable("userInfo", UserInfo.CREATOR)!!.type)
        started(AuthenticationActivity::class.java)
        assertTrue(first.isFinishing)

        // 1010 opens the notice screen.
        NetworkError.error(first, CodeErrorException(1010))
        started(NoticeActivity::class.java)

        // A coded error toasts its own message; HTTP, connection, JSON and any other errors get
        // fixed texts.
        val toasts = mapOf(
            codeError(1005, "参数错误") to "参数错误",
            HttpException(Response.error<Any>(500, ResponseBody.create(null, ""))) to "服务器异常，请稍后重试",
            ConnectException() to "网络连接失败，请检查网络",
            JSONException("bad") to "数据解析错误",
            IllegalStateException() to "未知错误")
        for ((error, text) in toasts) {
            NetworkError.error(first, error)
            assertEquals(text, toast())
        }
        ShadowToast.reset()
        // NullToastException shows no toast and starts nothing.
        NetworkError.error(first, NullToastException())
        assertNull(toast())
        noneStarted()
    }
}
