/*
 * Fills the screen with a WebView built in code rather than from a layout, and loads the address
 * passed in the intent's "uri" extra.
 */
package com.jalvera.cabinet.activity;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page named by the "uri" extra.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("uri"));
    }
}
