package com.zalrevo.business.chat

import com.alibaba.fastjson.JSON
import com.zalrevo.business.AppTest
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import okhttp3.*
import org.junit.*

/** Screens of the messages, consults and followed users, whose timers run on [clock]. */
abstract class ChatBase : AppTest() {
    val clock = TestScheduler()

    @Before
    fun testClock() = RxJavaPlugins.setComputationSchedulerHandler { clock }

    @After
    fun plainRx() = RxJavaPlugins.reset()

    /** Lets requests in flight end, the timers run for [seconds], and the requests they start come back. */
    fun tick(seconds: Long) {
        repeat(4) { Thread.sleep(50); idle() }
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        repeat(10) { Thread.sleep(50); idle() }
    }

    /** A request of another user of the backend, with that user's own login. */
    fun other(phone: String, method: String, path: String) {
        fun call(m: String, p: String, body: String, token: String? = null) = OkHttpClient().newCall(Request.Builder()
            .url("http://127.0.0.1:${backend.port}/$p").method(m, RequestBody.create(MediaType.parse("application/json"), body))
            .apply { token?.let { header("Authorization", it) } }.build()).execute().body()!!.string()
        call(method, path, "{}", JSON.parseObject(call("POST", "user/user/login", "{\"phone\":\"$phone\",\"password\":\"123456\"}"))
            .getJSONObject("data").getString("token"))
    }
}
