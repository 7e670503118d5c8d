package com.garrorex.garrorex.util;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.NotifyBaseActivity;

/**
 * Shows the web page given in the "url" extra. Links open inside the page; Back goes back in the
 * page history before closing the screen.
 */
public class WebPageActivity extends NotifyBaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setContentView(webView);

        String url = getIntent().getStringExtra("url");
        if (url != null && url.length() > 0)
            webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
