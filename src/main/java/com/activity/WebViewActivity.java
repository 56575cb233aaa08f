/*
 * Hosts one WebView with JavaScript on and a bridge object named legendzest. The page can read the
 * UID extra. Each view call passes a fixed category number (1, 13, 14 or 15) and the id to pick(),
 * which sets the result and closes. The back key steps back through the page history before
 * leaving.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web page opened from JS (extras url, UID). When the page picks an item through its legendzest bridge, as pages do
 * in DetailActivity, it returns RESULT_OK with "result" = "cid###id".
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JavaScriptInterface(), "legendzest");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void pick(int cid, String id) {
        // For example viewCookbook("42") returns "14###42".
        setResult(RESULT_OK, new Intent().putExtra("result", cid + "###" + id));
        finish();
    }

    /**
     * The WebView calls these methods on its own thread, not on the main thread.
     */
    public class JavaScriptInterface {
        @JavascriptInterface
        public String getUID() {
            return getIntent().getStringExtra("UID");
        }

        @JavascriptInterface
        public void viewInfo(String id) {
            pick(1, id);
        }

        @JavascriptInterface
        public void viewScene(String id, String url) {
            pick(13, id);
        }

        @JavascriptInterface
        public void viewCookbook(String id) {
            pick(14, id);
        }

        @JavascriptInterface
        public void viewRestaurant(String id) {
            pick(15, id);
        }
    }
}
