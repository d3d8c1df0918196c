package com.zalrevo.business

import com.zalrevo.business.app.BaseApplication
import org.greenrobot.eventbus.EventBus

/**
 * BaseApplication as Robolectric creates it for each test. A test JVM keeps static state between
 * tests, so the default EventBus that the previous test's application installed is dropped first,
 * as a new process would start without one.
 */
class TestApp : BaseApplication() {
    override fun onCreate() {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
