package com.zalrevo.business.rules

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.blankj.utilcode.util.CacheDoubleUtils
import com.blankj.utilcode.util.CacheMemoryUtils
import com.zalrevo.business.AppTest
import com.zalrevo.business.MainActivity
import com.zalrevo.business.api.BaseEntryCache
import com.zalrevo.business.api.DbUtil
import com.zalrevo.business.main.cache.*
import com.zalrevo.business.main.data.*
import com.zalrevo.business.main.login.FirstActivity
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 31: the user, chat user, notice and progress caches on CacheDoubleUtils and the xUtils database. */
class CachesTest : AppTest() {

    private fun stored() = CacheDoubleUtils.getInstance().getParcelable("userInfo", UserInfo.CREATOR)

    @Test
    fun agreedInviteReloadsTheProfileKeepingTheToken() {
        val token = loginAs("13800000005").token
        val first = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        val auth = Robolectric.buildActivity(AuthenticationActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        waitUntil("invite") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("routed") { auth.isFinishing }
        // the reloaded profile carries no token: the cached one stays, in memory and stored
        val entry = UserCache.getInstance().entry
        assertEquals(listOf(2, token), listOf(entry.type, entry.token))
        assertEquals(listOf(2, token), listOf(stored()!!.type, stored()!!.token))
        val row = DbUtil.getInstance().selectById(ChatUser::class.java, 1005)
        assertEquals(listOf("u1005", entry.userInfoCommon!!.chatPwd), listOf(row.chatAccount, row.usersig))
        assertEquals(MainActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
    }

    @Test
    fun userCacheKeepsTokenAndFallsBackToTheStoredCopy() {
        val user = loginAs("13800000001")
        UserCache.getInstance().setEntry(UserInfo().apply { userId = user.userId; type = 2; nickname = "新名字"; token = "other" })
        assertEquals("other", UserCache.getInstance().entry.token)
        // a new process holds nothing in memory: the stored copy is read back
        UserCache::class.java.getDeclaredField("entry").apply { isAccessible = true }.set(UserCache.getInstance(), null)
        CacheMemoryUtils.getInstance().remove("userInfo")
        assertEquals(listOf("other", "新名字"), with(UserCache.getInstance().entry) { listOf(token, nickname) })
        UserCache.getInstance().clearCache()
        assertNull(stored())
    }

    @Test
    fun chatUsersAreFetchedOncePerAccount() {
        val user = loginAs("13800000001")
        val cache = ChatUserCache.getInstance()
        // a new process has fetched no account yet
        (ChatUserCache::class.java.getDeclaredField("requestFirstSet").apply { isAccessible = true }.get(cache) as MutableSet<*>).clear()
        val sig = cache.loginUser.usersig
        assertEquals(listOf("u1001", user.userInfoCommon!!.chatPwd), listOf(cache.loginUser.chatAccount, sig))

        assertNull(cache.getUser(1006))
        waitUntil("fetched by id") { cache.getUser(1006) != null }
        assertEquals("李先生", cache.getUser("u1006")!!.nickName)
        // a first hit on a cached account refreshes it from the server, later hits do not
        val stale = { ChatUser().apply { userId = 1007; chatAccount = "u1007"; nickName = "旧名" } }
        cache.addToCacheList(stale())
        assertEquals("旧名", cache.getUser("u1007")!!.nickName)
        waitUntil("refreshed") { cache.getUser("u1007")!!.nickName == "赵女士" }
        cache.addToCacheList(stale())
        cache.getUser("u1007")
        Thread.sleep(500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("旧名", cache.getUser("u1007")!!.nickName)
        assertEquals(1, cache.list.count { it.userId == 1007 })
        assertEquals("旧名", DbUtil.getInstance().selectById(ChatUser::class.java, 1007).nickName)
        // the server's copy of the login user has no sig: the one held is kept
        cache.getUser("u1001")
        waitUntil("own copy fetched") { cache.list.last().userId == 1001 }
        assertEquals(sig, cache.getUser("u1001")!!.usersig)
        assertEquals(1, cache.list.count { it.userId == 1001 })

    }

    private fun progress(id: Int) = RenovateProgress().apply { dopId = id }

    @Test
    fun progressAndNoticesAreStampedAndFilteredByUser() {
        val designer = loginAs("13800000001").userId
        val progress = RenovateProgressCache.getInstance().apply { clearCache() }
        val notices = NoticeCache.getInstance().apply { clearCache() }
        progress.setList(arrayListOf(progress(1), progress(2)))
        notices.setList(arrayListOf(Notice().apply { nmId = 1 }))
        assertEquals(listOf(designer, designer), progress.list.map { it.userId })
        assertEquals(listOf(1 to designer), notices.list.map { it.nmId to it.userId })
        assertEquals(listOf(true, false), progress.updateReadList(listOf(progress(2), progress(3))).map { it.read })

        val engineer = loginAs("13800000003").userId
        progress.setList(arrayListOf(progress(1)))
        notices.setList(arrayListOf(Notice().apply { nmId = 5 }))
        assertEquals(listOf(1 to engineer), progress.list.map { it.dopId to it.userId })
        assertEquals(listOf(5 to engineer), notices.list.map { it.nmId to it.userId })

        loginAs("13800000001")
        progress.setList(arrayListOf(progress(4)))
        assertEquals(listOf(1, 2, 4), progress.list.map { it.dopId }.sorted())
        progress.clearCache()
        notices.clearCache()
    }

    private fun chat(id: Int) = ChatUser().apply { userId = id }
    private fun rows() = DbUtil.getInstance().selectAll(ChatUser::class.java)?.map { it.userId }

    @Test
    fun baseCachesKeepOneEntryAndAppendLists() {
        val entries = object : BaseEntryCache<ChatUser>() {
            override fun getThisClass() = ChatUser::class.java
        }
        entries.clearCache()
        assertEquals(0, entries.entry.userId)
        entries.setEntry(chat(1), true)
        entries.setEntry(chat(2), true)
        assertEquals(listOf(2), rows())
        // without compareAndChangeEntry only the held entry is saved
        entries.setEntry(chat(3))
        assertEquals(listOf(2), rows())

        val list = ChatUserCache.getInstance()
        list.clearCache()
        list.setList(arrayListOf(chat(5)))
        list.setList(arrayListOf(chat(6)))
        assertEquals(listOf(5, 6), list.list.map { it.userId })
        waitUntil("saved") { rows()?.size == 2 }
        list.setList(arrayListOf(chat(7)), true)
        assertEquals(listOf(7), list.list.map { it.userId })
        waitUntil("replaced") { rows() == listOf(7) }
    }
}
