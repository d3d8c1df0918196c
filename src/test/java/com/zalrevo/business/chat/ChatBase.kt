package com.zalrevo.business.chat

import com.zalrevo.business.AppTest
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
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
}
