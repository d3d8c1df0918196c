package com.zalrevo.business.app

import android.text.TextUtils
import android.util.Base64
import android.widget.TextView
import com.zalrevo.business.R
import com.zalrevo.business.util.TitleHolder

open class SimpleTitleWebActivity : BaseWebActivity() {
    override fun init() {
        setContentView(R.layout.act_simple_web)
        super.init()
    }

    override fun initAction() {
        TitleHolder.initSimpleTitle(this, "")
        val titleExtra = intent.getStringExtra(EXTRAS_TITLE)
        // A non-empty title extra stays in place because page titles are no longer applied.
        if (!TextUtils.isEmpty(titleExtra)) {
            useWebTitle = false
            findViewById<TextView>(R.id.title)?.text = titleExtra
        }
        val urlExtra = intent.getStringExtra(EXTRAS_URL)
        val contentExtra = intent.getStringExtra(EXTRAS_CONTENT)
        // Non-blank HTML wins over the url extra; go() is skipped, so initWebView must fetch
        // webView. Base64 keeps a # or % in the HTML from being read as part of a url.
        if (contentExtra != null && !contentExtra.isBlank()) {
            initWebView()
            webView?.urlLoader?.loadData(Base64.encodeToString(contentExtra.toByteArray(), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64")
        } else {
            webView = preAgentWeb.go(urlExtra)
        }
    }

    companion object {
        const val EXTRAS_TITLE = "title"
        const val EXTRAS_URL = "url"
        const val EXTRAS_CONTENT = "content"
    }
}
