package com.zalrevo.business.web

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.webkit.WebView
import android.widget.FrameLayout
import com.zalrevo.business.*
import com.zalrevo.business.app.SimpleTitleWebActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The web screen shows a url or html content under the page's title or a given one. */
class WebPageTest : AppTest() {

    private fun SimpleTitleWebActivity.page() = (view(this, R.id.webview_layout) as FrameLayout).getChildAt(0) as WebView

    private fun open(intent: Intent) = Robolectric.buildActivity(SimpleTitleWebActivity::class.java, intent).setup().get()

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
        click(launchLogin(), R.id.tv_server_text)
        val web = next(SimpleTitleWebActivity::class.java).get()
        val page = web.page()
        val terms = "https://web.service.example/static/web/item/index.html"
        assertEquals(terms, shadowOf(page).lastLoadedUrl)
        page.load(terms, "用户服务协议")
        assertEquals("用户服务协议", text(web, R.id.title))
        page.load("https://web.service.example/static/web/item/privacy.html", "隐私政策")
        assertEquals("隐私政策", text(web, R.id.title))

        web.onBackPressed()
        assertFalse(web.isFinishing)
        assertEquals("用户服务协议", text(web, R.id.title))
        click(web, R.id.back)
        assertTrue(web.isFinishing)
    }

    @Test
    fun htmlContentWinsOverTheUrlAndAGivenTitleStays() {
        val html = "<p style=\"color:#f00\">今日停水 50%</p>"
        val web = open(Intent().putExtra("title", "公告").putExtra("url", "https://web.service.example/a.html").putExtra("content", html))
        val page = web.page()
        // what the WebView reads: base64 data is decoded, other data is a url, cut at # and %-decoded
        val shown = with(shadowOf(page).lastLoadData) { if (encoding == "base64") String(Base64.decode(data, 0)) else Uri.decode(data.substringBefore('#')) }
        assertEquals(html, shown)
        page.load(null, "网页标题")
        assertEquals("公告", text(web, R.id.title))

        val blank = open(Intent().putExtra("url", "https://web.service.example/a.html").putExtra("content", " "))
        assertEquals("https://web.service.example/a.html", shadowOf(blank.page()).lastLoadedUrl)
    }
}
