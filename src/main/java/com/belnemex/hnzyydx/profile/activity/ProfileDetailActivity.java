/*
 * Shows one school profile article: the DiscoveryDetail parsed from the intent's JSON gives the id
 * for the article URL loaded into the WebView and feeds the share picker. Each onCreate also
 * reports a hit for that id on a background thread and ignores the result.
 */
package com.belnemex.hnzyydx.profile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.DiscoveryDetail;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.http.impl.UrlFactory;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.profile.dialog.SharePicker;

/**
 * 学校简介的文章: "DiscoveryData"(DiscoveryDetail的json)的网页, 打开时记一次阅读, 可以分享
 */
public class ProfileDetailActivity extends Activity {

    public static final String KEY_DISCOVERY_DATA = "DiscoveryData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the news detail layout, so the view ids below are the news detail ones and only
        // the title text differs.
        setContentView(R.layout.wjy_activity_news_detail);
        final DiscoveryDetail detail = GsonUtils.parseJson(getIntent().getStringExtra(KEY_DISCOVERY_DATA),
                DiscoveryDetail.class);
        ((TextView) findViewById(R.id.wjy_news_detail_title)).setText(R.string.school_profile);
        final SharePicker picker = new SharePicker(this);
        picker.setNewsData(detail);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share opens the picker centred over the window; the back image, the other
                // registered view, finishes.
                if (v.getId() == R.id.wjy_news_detail_share_image) {
                    picker.showAtLocation(v, Gravity.CENTER, 0, 0);
                } else {
                    finish();
                }
            }
        };
        findViewById(R.id.wjy_news_detail_back_image).setOnClickListener(listener);
        findViewById(R.id.wjy_news_detail_share_image).setOnClickListener(listener);
        WebView webView = (WebView) findViewById(R.id.wjy_news_detail_content_area);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(UrlFactory.getArticleContentUrl(detail.id));
        // The client is synchronous, so the hit is sent off the main thread; recreation runs
        // onCreate again and counts another hit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClientFactory.buildSynHttpClient(ProfileDetailActivity.this).updateDiscoveryHits(detail.id);
            }
        }).start();
    }
}
