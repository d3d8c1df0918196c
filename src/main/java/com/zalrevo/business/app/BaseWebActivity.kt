/*
 * Hosts an AgentWeb page inside webview_layout, built lazily through preAgentWeb. A subclass sets
 * webView either from preAgentWeb.go or through initWebView, which reads it by reflection. Back
 * handling, reload and lifecycle forwarding only act once webView is set. Page titles update the
 * title view and are pushed onto titlesCache, which goBack pops as web history is walked back.
 */
package com.zalrevo.business.app

import android.support.v4.content.ContextCompat
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.just.agentweb.AgentWeb
import com.zalrevo.business.R
import com.zalrevo.business.util.ClassUtil

open class BaseWebActivity : BaseActivity() {
    var webView: AgentWeb? = null
    var useWebTitle = true

    val webFrame: FrameLayout by lazy { findViewById<FrameLayout>(R.id.webview_layout) }
    /**
     * The first access attaches the web view to webFrame, so the layout that holds webview_layout
     * must already be set.
     */
    val preAgentWeb: AgentWeb.PreAgentWeb by lazy { AgentWeb.with(this)
            .setAgentWebParent(webFrame, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator(ContextCompat.getColor(this, R.color.orange), 1)
            .setWebChromeClient(object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView, title: String?) {
                    super.onReceivedTitle(view, title)
                    // When useWebTitle is false, page titles neither replace the title text nor
                    // enter the cache.
                    if (title != null && useWebTitle) {
                        findViewById<TextView>(R.id.title)?.text = title
                        addTitleCache(title)
                    }
                }
            })
            .createAgentWeb()
            .ready() }

    fun initWebView() {
        // AgentWeb is held in a private field of PreAgentWeb
        webView = ClassUtil.getPrivateParameter(preAgentWeb, "mAgentWeb") as AgentWeb?
    }

    /**
     * Titles in the order they were received, with the newest last.
     */
    private val titlesCache = ArrayList<String>()

    internal fun addTitleCache(title: String) {
        titlesCache.add(title)
    }

    protected fun goBack() {
        // With titles [A, B, C], C is dropped and B is shown. A single entry is kept, so the text
        // never goes blank.
        if (titlesCache.size > 1) {
            titlesCache.removeAt(titlesCache.size - 1)
            findViewById<TextView>(R.id.title)?.text = titlesCache.last()
        }
    }

    override fun onBackPressedSupport() {
        // back() returns false when the page has no history, so the activity handles the press.
        // Otherwise the web view went back and the title stack is popped to match.
        if (webView?.back() == false) {
            super.onBackPressedSupport()
        } else {
            goBack()
        }
    }

    fun refresh() {
        webView?.urlLoader?.reload()
    }

    override fun onPause() {
        // These calls do nothing until webView has been set.
        webView?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        webView?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

}
