/*
 * Checks shared helpers: a Chinese name comparator, list query parameters, integers and decimals
 * as Chinese numerals, field copying by name, and a fragment pager adapter that returns only
 * attached pages. Most checks are direct calls with fixed inputs. The pager test needs a real
 * activity and lays the ViewPager out by hand so that pages get created.
 */
package com.zalrevo.business.rules

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.zalrevo.business.AppTest
import com.zalrevo.business.app.FragmentViewPagerAdapter
import com.zalrevo.business.main.data.*
import com.zalrevo.business.main.login.FirstActivity
import com.zalrevo.business.main.server.link.ChineseComparator
import com.zalrevo.business.request.*
import com.zalrevo.business.util.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric

/** The public helpers. */
class HelpersTest : AppTest() {

    /**
     * Measures and lays out at exactly 480x800 so the pager instantiates its current page and
     * neighbours.
     */
    private fun View.lay() {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
    }

    @Test
    fun chineseComparatorTiesEqualNames() = assertEquals(0, ChineseComparator().compare("李四", "李四"))

    class Item(@field:Valid val name: String?, val note: String)

    @Test
    fun listParamsInPlainAndValidFieldForms() {
        assertEquals("id=a&id=b", HttpAinUtil.getListParams(listOf("a", "b"), "id"))
        assertNull(HttpAinUtil.getListParams(emptyList<String>(), "id"))
        // Indexes follow list position and a null field is skipped yet keeps its index, so z is
        // items[2].
        assertEquals("items[0].name=x&items[2].name=z",
            HttpAinUtil.getListParams(listOf(Item("x", "1"), Item(null, "2"), Item("z", "3")), "items"))
        // A null element makes the whole result null.
        assertNull(HttpAinUtil.getListParams(listOf(Item("x", "1"), null), "items"))
    }

    @Test
    fun numbersInChineseWords() {
        // Zeros inside a number collapse to one 零, e.g. 1000500 gives 一百万零五百; ten is 一十.
        assertEquals(listOf("零", "一十", "一千零五", "三千零二十", "一十二万三千四百五十六", "一百万零五百", "二亿零三"),
            listOf(0, 10, 1005, 3020, 123456, 1000500, 200000003).map { NumberFormat.formatInteger(it) })
        // The fraction is read digit by digit after a dot.
        assertEquals(listOf("三.一四", "三.零五"), listOf(3.14, 3.05).map { NumberFormat.formatDecimal(it) })
    }

    @Test
    fun copyObjectCopiesByNameWithoutNulls() {
        val info = UserInfo().apply { userId = 9; nickname = "王"; token = "t"; phone = null }
        val copy = CopyObjectUtil.copy(User::class.java, info)
        assertEquals(listOf<Any?>(9, "王", "t", null), listOf(copy.userId, copy.nickname, copy.token, copy.phone))
        val into = User().apply { phone = "138"; avatar = "a.png" }
        // Copying into an existing object returns it; null source fields are not copied, so its
        // phone and avatar stay while the nickname is overwritten.
        assertSame(into, CopyObjectUtil.copy(User::class.java, info, into))
        assertEquals(listOf("138", "a.png", "王"), listOf(into.phone, into.avatar, into.nickname))
    }

    @Test
    fun pagerAdapterKeepsTheLivePages() {
        val activity = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        val pager = ViewPager(activity).apply { id = View.generateViewId() }
        activity.setContentView(pager)
        val pages = FragmentPagerItems.with(activity).add("一", Fragment::class.java)
            .add("二", Fragment::class.java).add("三", Fragment::class.java).create()
        val adapter = FragmentViewPagerAdapter(activity.supportFragmentManager, pages)
        // With limit 1, moving from page 0 to page 2 detaches page 0.
        pager.offscreenPageLimit = 1
        pager.adapter = adapter
        pager.lay()
        val firstPage = adapter.getPage(0)
        // getPage returns the fragment under the adapter's switcher tag for that position, or null
        // when none is attached.
        assertSame(activity.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:0"), firstPage)
        assertNull(adapter.getPage(2))
        pager.setCurrentItem(2, false)
        pager.lay()
        assertNull(adapter.getPage(0))
        assertSame(activity.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:2"), adapter.getPage(2))
        adapter.notifyDataSetChanged()
        pager.setCurrentItem(0, false)
        pager.lay()
        // After returning to page 0 the same fragment instance is attached again.
        assertSame(firstPage, adapter.getPage(0))
    }
}
