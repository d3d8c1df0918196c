package com.zalrevo.business.rules

import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.CacheDoubleUtils
import com.zalrevo.business.AppTest
import com.zalrevo.business.MainActivity
import com.zalrevo.business.api.UserService
import com.zalrevo.business.main.cache.*
import com.zalrevo.business.main.chat.NoticeActivity
import com.zalrevo.business.main.data.*
import com.zalrevo.business.main.login.FirstActivity
import com.zalrevo.business.main.login.LoginActivity
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.NullToastException
import com.zalrevo.business.request.Result
import com.zalrevo.business.request.converter.CodeErrorException
import com.zalrevo.business.request.user.LoginParameter
import okhttp3.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response
import java.lang.reflect.Type
import java.net.ConnectException

/** Job 29: request headers and token, the Result envelope, and what NetworkError does per code. */
class NetworkRulesTest : AppTest() {

    private fun started(): List<String> = generateSequence {
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }.map { it.component!!.className }.toList()

    /** utilcode's ToastUtils shows its own view */
    private fun login(phone: String) = LoginParameter().apply { this.phone = phone; password = "123456" }

    @Test
    fun signedInElsewhereLogsOutToLogin() {
        loginAs("13800000001")
        // the account signs in on another device
        RetrofitManager.getRetrofit().create(UserService::class.java).login(login("13800000001")).blockingFirst()
        val first = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        waitUntil("logged out") { !UserCache.isLogin() }
        assertEquals("已在其他位置登录", toast())
        assertTrue(LoginActivity::class.java.name in started())
        assertTrue(main.isFinishing)
        assertNull(ChatUserCache.getInstance().loginUser.chatAccount)
    }

    @Test
    fun headersGoOutAndANewTokenIsKept() {
        // the app's client; a last interceptor sees requests and adds tokens to answers
        val seen = ArrayList<Headers>()
        var answer: String? = null
        val app = RetrofitManager.getRetrofit()
        val client = (app.callFactory() as OkHttpClient).newBuilder().addInterceptor { chain ->
            seen.add(chain.request().headers())
            val response = chain.proceed(chain.request())
            answer?.let { response.newBuilder().header("Authorization", it).build() } ?: response
        }.build()
        val users = app.newBuilder().client(client).build().create(UserService::class.java)

        users.login(login("13800000002")).blockingFirst()
        with(seen.last()) {
            assertEquals(listOf("1.0.0", "1", "2", "0", "0"), listOf(get("version"), get("os"), get("appType"), get("userId"), get("userType")))
            assertNull(get("Authorization"))
        }
        val user = loginAs("13800000002")
        val token = user.token
        answer = "token-from-server"
        assertEquals(user.userId, users.getUserInfo(user.userId).blockingFirst().userId)
        with(seen.last()) {
            assertEquals(listOf(token, "${user.userId}", "3"), listOf(get("Authorization"), get("userId"), get("userType")))
        }
        assertEquals("token-from-server", UserCache.getInstance().entry.token)
        answer = "  "
        users.login(login("13800000003")).blockingFirst()
        assertEquals("token-from-server", UserCache.getInstance().entry.token)
    }

    private fun <T> convert(type: Type, json: String): T =
        RetrofitManager.getRetrofit().responseBodyConverter<T>(type, arrayOf())
            .convert(ResponseBody.create(MediaType.parse("application/json"), json))!!

    private fun codeOf(json: String) = assertThrows(CodeErrorException::class.java) { convert<UserInfo>(UserInfo::class.java, json) }

    @Test
    fun converterUnwrapsTheResultEnvelope() {
        val result = convert<Result>(Result::class.java, """{"resultCode":200,"resultMessage":"success","systemTime":5}""")
        assertEquals(listOf<Any>(200, 5L), listOf(result.resultCode, result.systemTime))
        val user = convert<UserInfo>(UserInfo::class.java, """{"resultCode":200,"data":{"userId":7,"nickname":"王"}}""")
        assertEquals(listOf(7, "王"), listOf(user.userId, user.nickname))
        assertEquals(399, codeOf("""{"resultCode":200,"data":""}""").resultCode)
        val error = codeOf("""{"resultCode":1003,"resultMessage":"用户不存在","systemTime":9}""")
        assertEquals(listOf<Any>(1003, "用户不存在", 9L), listOf(error.resultCode, error.message, error.systemTime))
        val list = object : TypeReference<List<Int>>() {}.type
        assertEquals(listOf(1, 2), convert<List<Int>>(list, "[1,2]"))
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
        assertTrue(started().isEmpty())

        val first = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        loginAs("13800000001")
        NetworkError.error(first, CodeErrorException(399))
        assertEquals(0, UserCache.getInstance().entry.type)
        assertEquals(0, CacheDoubleUtils.getInstance().getParcelable("userInfo", UserInfo.CREATOR)!!.type)
        assertEquals(listOf(AuthenticationActivity::class.java.name), started())
        assertTrue(first.isFinishing)

        NetworkError.error(first, CodeErrorException(1010))
        assertEquals(listOf(NoticeActivity::class.java.name), started())

        val toasts = mapOf(
            codeError(1005, "参数错误") to "参数错误",
            codeError(1012, "您已是公司员工") to "您已是公司员工",
            HttpException(Response.error<Any>(500, ResponseBody.create(null, ""))) to "服务器异常，请稍后重试",
            ConnectException() to "网络连接失败，请检查网络",
            JSONException("bad") to "数据解析错误",
            IllegalStateException() to "未知错误")
        for ((error, text) in toasts) {
            NetworkError.error(first, error)
            assertEquals(text, toast())
        }
        ShadowToast.reset()
        NetworkError.error(first, NullToastException())
        assertNull(toast())
        assertTrue(started().isEmpty())
    }
}
