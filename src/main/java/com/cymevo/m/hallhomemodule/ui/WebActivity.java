/*
 * Loads the page whose address is the intent's data into a WebView built in code, with JavaScript
 * on; the back key steps back through the page history before it leaves the activity.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uc108.mobile.basecontent.BaseActivity;

/** A web page of the hall (the intent's data), its links opened in the same view. */
public class WebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps followed links inside this view rather than handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
