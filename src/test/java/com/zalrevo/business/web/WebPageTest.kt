package com.zalrevo.business.web

import android.content.Intent
import android.webkit.WebView
import android.widget.FrameLayout
import com.zalrevo.business.R
import com.zalrevo.business.app.SimpleTitleWebActivity
import com.zalrevo.business.login.FlowTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 5: the web screen shows a url or html content under the page's title or a given one. */
class WebPageTest : FlowTest() {

    private fun SimpleTitleWebActivity.page() =
        (view(R.id.webview_layout) as FrameLayout).getChildAt(0) as WebView

    /** What a page does as it opens (the first, or a link followed): a history entry and its title. */
    private fun WebView.load(url: String?, title: String) {
        if (url != null) {
            if (url != shadowOf(this).lastLoadedUrl) loadUrl(url)
            shadowOf(this).pushEntryToHistory(url)
        }
        shadowOf(this).webChromeClient.onReceivedTitle(this, title)
    }

    @Test
    fun termsOpenFromTheLoginScreenAndBackStepsThroughThePages() {
        val login = launchLogin()
        login.view(R.id.tv_server_text).performClick()
        val web = open(login, SimpleTitleWebActivity::class.java)
        val page = web.page()
        val terms = "https://web.service.example/static/web/item/index.html"
        assertEquals(terms, shadowOf(page).lastLoadedUrl)
        page.load(terms, "用户服务协议")
        assertEquals("用户服务协议", web.view(R.id.title).text())
        page.load("https://web.service.example/static/web/item/privacy.html", "隐私政策")
        assertEquals("隐私政策", web.view(R.id.title).text())

        web.onBackPressed()
        println("SimpleTitleWebActivity shows: ${texts(web)}")
        assertFalse(web.isFinishing)
        assertEquals("用户服务协议", web.view(R.id.title).text())
        web.view(R.id.back).performClick()
        assertTrue(web.isFinishing)
    }

    @Test
    fun htmlContentWinsOverTheUrlAndAGivenTitleStays() {
        val intent = Intent().putExtra("title", "公告").putExtra("url", "https://web.service.example/a.html")
                .putExtra("content", "<p>今日停水</p>")
        val web = open(SimpleTitleWebActivity::class.java, intent)
        val page = web.page()
        assertEquals("<p>今日停水</p>", shadowOf(page).lastLoadData.data)
        page.load(null, "网页标题")
        assertEquals("公告", web.view(R.id.title).text())

        val blank = open(SimpleTitleWebActivity::class.java, Intent().putExtra("url", "https://web.service.example/a.html").putExtra("content", " "))
        assertEquals("https://web.service.example/a.html", shadowOf(blank.page()).lastLoadedUrl)
    }
}
