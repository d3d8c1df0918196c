/*
 * Checks the caches that keep the logged-in user, chat users, notices and renovation progress in
 * CacheDoubleUtils and the xUtils database. Several tests clear private fields by reflection to
 * stand for a new process, then show reads falling back to storage or the server. Items a user
 * writes are stamped with that user's id, so a later login sees only its own. List caches append
 * unless told to replace.
 */
package com.zalrevo.business.rules

import com.blankj.utilcode.util.*
import com.zalrevo.business.AppTest
import com.zalrevo.business.api.*
import com.zalrevo.business.main.cache.*
import com.zalrevo.business.main.data.*
import org.junit.Assert.*
import org.junit.Test

/** The user, chat user, notice and progress caches on CacheDoubleUtils and the xUtils database. */
class CachesTest : AppTest() {

    /**
     * Reads the user copy held under the userInfo key, parcelled through UserInfo.CREATOR.
     */
    private fun stored() = CacheDoubleUtils.getInstance().getParcelable("userInfo", UserInfo.CREATOR)

    @Test
    fun userCacheFallsBackToTheStoredCopy() {
        val user = loginAs("13800000001")
        // a new process holds nothing in memory: the stored copy is read back
        UserCache::class.java.getDeclaredField("entry").apply { isAccessible = true }.set(UserCache.getInstance(), null)
        // Removing the memory copy as well forces the read to the stored copy, whose token and
        // nickname must match the login.
        CacheMemoryUtils.getInstance().remove("userInfo")
        assertEquals(listOf(user.token, user.nickname), with(UserCache.getInstance().entry) { listOf(token, nickname) })
        // clearCache also removes the stored copy.
        UserCache.getInstance().clearCache()
        assertNull(stored())
    }

    @Test
    fun chatUsersAreFetchedOncePerAccount() {
        val user = loginAs("13800000001")
        val cache = ChatUserCache.getInstance()
        // a new process has fetched no account yet
        (ChatUserCache::class.java.getDeclaredField("requestFirstSet").apply { isAccessible = true }.get(cache) as MutableSet<*>).clear()
        // The login user's chat account and sig come from the account's chat password.
        val sig = cache.loginUser.usersig
        assertEquals(listOf("u1001", user.userInfoCommon!!.chatPwd), listOf(cache.loginUser.chatAccount, sig))

        // An unknown id returns null at first and starts a fetch; the user appears once it
        // completes and is found by id or by chat account.
        assertNull(cache.getUser(1006))
        waitUntil("fetched by id") { cache.getUser(1006) != null }
        assertEquals("李先生", cache.getUser("u1006")!!.nickName)
        // a first hit on a cached account refreshes it from the server, later hits do not
        val stale = { ChatUser().apply { userId = 1007; chatAccount = "u1007"; nickName = "旧名" } }
        cache.addToCacheList(stale())
        assertEquals("旧名", cache.getUser("u1007")!!.nickName)
        waitUntil("refreshed") { cache.getUser("u1007")!!.nickName == "赵女士" }
        // After a second add of the stale copy, a lookup starts no refresh: the old name stays,
        // the list holds one row for the id, and the database keeps the old name.
        cache.addToCacheList(stale())
        cache.getUser("u1007")
        requestsDone()
        assertEquals("旧名", cache.getUser("u1007")!!.nickName)
        assertEquals(1, cache.list.count { it.userId == 1007 })
        assertEquals("旧名", DbUtil.getInstance().selectById(ChatUser::class.java, 1007).nickName)
        // the server's copy of the login user has no sig: the one held is kept
        cache.getUser("u1001")
        // The server copy goes to the end of the list, yet the sig already held is kept and no
        // duplicate row appears.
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
        // setList stamps each item with the logged-in user's id.
        assertEquals(listOf(designer, designer), progress.list.map { it.userId })
        assertEquals(listOf(1 to designer), notices.list.map { it.nmId to it.userId })

        val engineer = loginAs("13800000003").userId
        progress.setList(arrayListOf(progress(1)))
        notices.setList(arrayListOf(Notice().apply { nmId = 5 }))
        // After a user switch the list shows only that user's items, even though the designer's
        // are still stored.
        assertEquals(listOf(1 to engineer), progress.list.map { it.dopId to it.userId })
        assertEquals(listOf(5 to engineer), notices.list.map { it.nmId to it.userId })

        loginAs("13800000001")
        progress.setList(arrayListOf(progress(4)))
        // Back as the designer, items 1 and 2 return alongside the new 4; sorted because order is
        // not asserted.
        assertEquals(listOf(1, 2, 4), progress.list.map { it.dopId }.sorted())
        progress.clearCache()
        notices.clearCache()
    }

    private fun chat(id: Int) = ChatUser().apply { userId = id }
    /**
     * All ChatUser ids in the database, or null when the select returns null.
     */
    private fun rows() = DbUtil.getInstance().selectAll(ChatUser::class.java)?.map { it.userId }

    @Test
    fun baseCachesKeepOneEntryAndAppendLists() {
        val entries = object : BaseEntryCache<ChatUser>() {
            override fun getThisClass() = ChatUser::class.java
        }
        entries.clearCache()
        // With the compare flag, each new entry replaces the stored one, so only id 2 remains.
        entries.setEntry(chat(1), true)
        entries.setEntry(chat(2), true)
        assertEquals(listOf(2), rows())
        // without compareAndChangeEntry only the held entry is saved
        entries.setEntry(chat(3))
        assertEquals(listOf(2), rows())

        val list = ChatUserCache.getInstance()
        list.clearCache()
        list.setList(arrayListOf(chat(5)))
        // Without the flag setList appends in memory and saves later; with it both list and
        // database hold only the new items.
        list.setList(arrayListOf(chat(6)))
        assertEquals(listOf(5, 6), list.list.map { it.userId })
        waitUntil("saved") { rows()?.size == 2 }
        list.setList(arrayListOf(chat(7)), true)
        assertEquals(listOf(7), list.list.map { it.userId })
        waitUntil("replaced") { rows() == listOf(7) }
    }
}
