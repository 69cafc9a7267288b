/*
 * Shows the web page given by the launching intent's "url" extra, with its "name" extra as the
 * title. The back icon closes the activity at once, while the system back key first steps back
 * through the WebView's history.
 */
package com.belnemex.hnzyydx.advertisement.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;

/**
 * 广告的网页: "url"显示在WebView中, 标题为"name"
 */
public class AdvertisementContainer extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_container);
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // link to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // The back key finishes the activity only when the page history is empty.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
