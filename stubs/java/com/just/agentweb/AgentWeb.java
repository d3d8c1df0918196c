// Stand-in for AgentWeb (com.just.agentweb): builds a WebView with a loading indicator inside a given parent, plus loader, back and lifecycle helpers.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {
    private final ViewGroup mParent;
    private final WebView mWebView;
    private final UrlLoader mUrlLoader = new UrlLoader();
    private final WebLifeCycle mWebLifeCycle = new WebLifeCycle();

    private AgentWeb(Builder builder) {
        mParent = builder.parent;
        mWebView = new WebView(builder.activity);
        // The bar is a plain coloured View shown from onPageStarted until onPageFinished and never
        // reports progress, whereas the AgentWeb library's default indicator is a progress bar
        // that advances as the page loads.
        final View indicator = new View(builder.activity);
        indicator.setBackgroundColor(builder.indicatorColor);
        indicator.setVisibility(View.GONE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                indicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                indicator.setVisibility(View.GONE);
            }
        });
        if (builder.chromeClient != null) mWebView.setWebChromeClient(builder.chromeClient);
        // The WebView and then the bar go straight into the given parent as siblings, so where the
        // bar appears depends on that parent's layout; the AgentWeb library instead wraps them in
        // a frame layout of its own with the indicator over the page.
        mParent.addView(mWebView, builder.layoutParams);
        float density = builder.activity.getResources().getDisplayMetrics().density;
        mParent.addView(indicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, (int) (builder.indicatorHeightDp * density))));
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** Steps back in the page history; false when there is no earlier page. */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public UrlLoader getUrlLoader() {
        return mUrlLoader;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    public static final class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorColor;
        private int indicatorHeightDp;
        private WebChromeClient chromeClient;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** A bar of this colour and height (dp) along the top while a page loads. */
        public Builder useDefaultIndicator(int color, int heightDp) {
            indicatorColor = color;
            indicatorHeightDp = heightDp;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb mAgentWeb;
        private boolean mReady;

        private PreAgentWeb(AgentWeb agentWeb) {
            mAgentWeb = agentWeb;
        }

        /** Applies the web settings; go() does it too when not done yet. */
        public PreAgentWeb ready() {
            if (!mReady) {
                mReady = true;
                mAgentWeb.mWebView.getSettings().setJavaScriptEnabled(true);
                mAgentWeb.mWebView.getSettings().setDomStorageEnabled(true);
            }
            return this;
        }

        /** Loads url (nothing for an empty one) and hands out the AgentWeb. */
        public AgentWeb go(String url) {
            ready();
            if (!TextUtils.isEmpty(url)) mAgentWeb.mWebView.loadUrl(url);
            return mAgentWeb;
        }
    }

    public final class UrlLoader {
        public void reload() {
            mWebView.reload();
        }

        public void loadData(String data, String mimeType, String encoding) {
            mWebView.loadData(data, mimeType, encoding);
        }
    }

    public final class WebLifeCycle {
        public void onPause() {
            mWebView.onPause();
        }

        public void onResume() {
            mWebView.onResume();
        }

        public void onDestroy() {
            mParent.removeView(mWebView);
            mWebView.destroy();
        }
    }
}
