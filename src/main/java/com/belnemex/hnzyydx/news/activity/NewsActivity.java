/*
 * Loads the list of news categories on a background thread and turns each category into a
 * NewsFragment tab in a ViewPager. onCreate starts the query, which shows a loading state; the
 * thread posts an OK or ERROR message to CustomerHandler, which runs on the main thread. OK goes
 * to handlerCategory, which builds the tabs and saves the list as JSON in preferences. ERROR goes
 * to initData, which rebuilds the tabs from that saved JSON or shows the failed state. The retry
 * button in RequestStateView starts the query again.
 */
package com.belnemex.hnzyydx.news.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.Category;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.common.utils.NetworkUtils;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.common.widget.PagerSlidingTabStrip;
import com.belnemex.hnzyydx.common.widget.RequestStateView;
import com.belnemex.hnzyydx.news.adapter.NewsPagerAdatper;
import com.belnemex.hnzyydx.news.fragment.NewsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends FragmentActivity {

    /**
     * Message codes that the query thread sends to CustomerHandler.
     */
    private final int EVENT_CATEGORY_OK = 0x01;

    private final int EVENT_CATEGORY_ERROR = 0x02;

    private final String KEY_NEWS_CATEGORY = "news_category";

    /**
     * Handler() takes the looper of the thread that creates it; field initialization runs on the
     * main thread, so results are handled there.
     */
    private CustomerHandler mHandler = new CustomerHandler(this);

    private ImageView mBack;

    private ViewPager mNewsPager;

    private PagerSlidingTabStrip mNewsTab;

    private RequestStateView mRequestStateView;

    private NewsPagerAdatper mAdatper;

    private List<Fragment> mFragments;

    private List<Category> mCategorieList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        // Must follow initView, because the query updates mRequestStateView.
        stratQueryCategory();
    }

    private void initView() {
        setContentView(R.layout.wjy_activity_news);
        mBack = (ImageView) findViewById(R.id.back_image);
        mNewsPager = (ViewPager) findViewById(R.id.news_pagers);
        mNewsTab = (PagerSlidingTabStrip) findViewById(R.id.news_tabs);
        mRequestStateView = (RequestStateView) findViewById(R.id.net_state_view);
        mRequestStateView.setContentViewId(R.id.content_layout);
        mFragments = new ArrayList<Fragment>();
        mCategorieList = new ArrayList<Category>();
        mAdatper = new NewsPagerAdatper(getSupportFragmentManager(), getApplicationContext());
    }

    private void initListener() {
        mBack.setOnClickListener(new ClickListener());
        mRequestStateView.setOnRetryListener(new RequestStateView.OnRetryListener() {
            @Override
            public void onClick() {
                stratQueryCategory();
            }
        });
    }

    private void initData() {
        // The offline toast is only a notice; the method still goes on to the cached data.
        if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, R.string.network_is_disconnected);
        }

        String jsonData = PreferenceUtils.getString(this, "DataCache",
                "newsCategoryCache", null);
        // With no cached categories there is nothing to show, so the failed view with its retry
        // option appears.
        if (StringUtils.isNullOrEmpty(jsonData)) {
            mRequestStateView.showFailedStatus();
        } else {
            handlerCategory(GsonUtils.parseJson(jsonData, Category.CategoryList.class));
        }
    }

    private void stratQueryCategory() {
        Thread mQueryCategory = new Thread(new QueryCategoryRunnable());
        mQueryCategory.start();
        // Showing the loading state after start() is safe, because the result message is handled
        // on the main looper, which is busy running this method until it returns.
        mRequestStateView.showRequestStatus();
    }

    private class QueryCategoryRunnable implements Runnable {

        @Override
        public void run() {
            Category.CategoryListData result = HttpClientFactory.buildSynHttpClient(NewsActivity.this)
                    .queryDictionary(KEY_NEWS_CATEGORY);
            Message msg = null;
            // Success needs a non-null result whose mResultCode is 1; a null result or any other
            // code sends ERROR, which falls back to the cache.
            if (result != null && result.mResultCode == 1) {
                // mData travels in msg.obj and is cast back to CategoryList in handleMessage.
                msg = mHandler.obtainMessage(EVENT_CATEGORY_OK, result.mData);
            } else {
                msg = mHandler.obtainMessage(EVENT_CATEGORY_ERROR);
            }
            msg.sendToTarget();
        }
    }

    private void handlerCategory(Category.CategoryList category) {

        // A null response or a null data list is treated as a failure, and nothing is cached.
        if (category == null || category.data == null) {
            mRequestStateView.showFailedStatus();
            return;
        }

        // Every successful load overwrites the cache, so an offline start uses the most recent
        // list.
        PreferenceUtils.putString(NewsActivity.this, "DataCache",
                "newsCategoryCache", GsonUtils.objectToJson(category));
        mCategorieList = category.data;
        String[] mTabTitles = new String[mCategorieList.size()];
        for (int i = 0; i < mCategorieList.size(); i++) {
            Category cate = mCategorieList.get(i);
            NewsFragment newsFragment = new NewsFragment();
            Bundle bundle = new Bundle();
            // Each fragment receives its category as a JSON string under the "Category" key.
            bundle.putString("Category", GsonUtils.objectToJson(cate));
            newsFragment.setArguments(bundle);
            mFragments.add(newsFragment);
            mTabTitles[i] = StringUtils.getLegalString(cate.name);
        }

        mAdatper.setFragmentList(mFragments, mTabTitles);
        mNewsPager.setAdapter(mAdatper);

        // The tab strip is attached only when there is at least one category.
        if (mTabTitles.length > 0) {
            mNewsTab.setViewPager(mNewsPager);
        }
        mRequestStateView.showSuccessfulStatus();
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_image:
                    finish();
                    break;
                default:
                    break;
            }
        }

    }

    private static class CustomerHandler extends Handler {
        /**
         * The weak reference means a pending message does not keep a finished activity in memory;
         * once the activity has been collected, messages are dropped.
         */
        private WeakReference<NewsActivity> mActivity;

        public CustomerHandler(NewsActivity activity) {
            mActivity = new WeakReference<NewsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // The class is static, so the message codes are read through the activity instance.
            if (msg.what == activity.EVENT_CATEGORY_OK) {
                activity.handlerCategory((Category.CategoryList) msg.obj);
            }else if (msg.what == activity.EVENT_CATEGORY_ERROR) {
                activity.initData();
            }

        }
    }
}
