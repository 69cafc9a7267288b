/*
 * Loads the list of school profile categories on a worker thread and shows one tab page per
 * category. The outcome comes back through a handler bound to the main thread. On success the list
 * is cached and turned into pages. On failure the screen falls back to the list last cached in
 * preferences, and shows the failed state with a retry action only when no usable cache exists.
 */
package com.belnemex.hnzyydx.profile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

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
import com.belnemex.hnzyydx.profile.fragment.ProfileFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 学校简介: 每个简介栏目一个标签页; 栏目来自服务器, 请求失败时用上次缓存的栏目
 */
public class SchoolProfileActivity extends FragmentActivity {

    /**
     * Message codes posted from the worker thread: OK carries the category list in obj, while
     * ERROR carries nothing and sends the screen to the cached list.
     */
    private static final int EVENT_CATEGORY_OK = 1;
    private static final int EVENT_CATEGORY_ERROR = 2;

    private ViewPager mPager;
    private PagerSlidingTabStrip mTabs;
    private RequestStateView mRequestStateView;
    /**
     * Created in a field initializer, so it is bound to the main thread's looper and every result
     * is handled on the UI thread.
     */
    private final CustomerHandler mHandler = new CustomerHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xyfx_activity_discovery);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.school_profile);
        mPager = (ViewPager) findViewById(R.id.news_pagers);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.news_tabs);
        mRequestStateView = (RequestStateView) findViewById(R.id.net_state_view);
        mRequestStateView.setContentViewId(R.id.content_layout);
        mRequestStateView.setOnRetryListener(new RequestStateView.OnRetryListener() {
            @Override
            public void onClick() {
                startQueryCategory();
            }
        });
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startQueryCategory();
    }

    /**
     * Used both at start-up and by the retry button, so each retry starts a fresh request thread.
     */
    private void startQueryCategory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs on its own thread because the client built here is synchronous
                // and blocks until the server answers.
                Category.CategoryListData result = HttpClientFactory.buildSynHttpClient(SchoolProfileActivity.this)
                        .queryDictionary("school_profile");
                // Only result code 1 with non-null data counts as success; a null response, any
                // other code or missing data all go to the cache fallback.
                if (result != null && result.mResultCode == 1 && result.mData != null) {
                    mHandler.obtainMessage(EVENT_CATEGORY_OK, result.mData).sendToTarget();
                } else {
                    mHandler.sendEmptyMessage(EVENT_CATEGORY_ERROR);
                }
            }
        }).start();
        // This is safe after start() because the handler can process the result only after this
        // method returns on the main thread, so the loading state is always shown first.
        mRequestStateView.showRequestStatus();
    }

    /** 请求失败: 有缓存时显示缓存的栏目, 否则显示失败 */
    private void loadLocalCategory() {
        // The offline toast is only a hint; the cache is still tried either way.
        if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, R.string.network_is_disconnected);
        }
        Category.CategoryList cached = GsonUtils.parseJson(
                PreferenceUtils.getString(this, "DataCache", "profileCategoryCache", null), Category.CategoryList.class);
        // A missing cache and a cached list without data are treated the same and end in the
        // failed state, where retry is offered.
        if (cached == null || cached.data == null) {
            mRequestStateView.showFailedStatus();
        } else {
            handlerCategory(cached);
        }
    }

    /**
     * Builds the tab pages from a category list and marks the request as successful; it expects
     * categoryList.data to be non-null.
     */
    private void handlerCategory(Category.CategoryList categoryList) {
        // Each list shown is written back first, so the cache holds the last list displayed,
        // whether it came from the server or from the cache itself.
        PreferenceUtils.putString(this, "DataCache", "profileCategoryCache", GsonUtils.objectToJson(categoryList));
        List<Fragment> fragments = new ArrayList<Fragment>();
        String[] titles = new String[categoryList.data.size()];
        for (int i = 0; i < titles.length; i++) {
            Category category = categoryList.data.get(i);
            ProfileFragment fragment = new ProfileFragment();
            Bundle arguments = new Bundle();
            // Each page's only input set here is its category, serialized as JSON under the
            // "Category" key.
            arguments.putString("Category", GsonUtils.objectToJson(category));
            fragment.setArguments(arguments);
            fragments.add(fragment);
            // Titles and fragments are filled at the same index, so tab i shows page i.
            titles[i] = StringUtils.getLegalString(category.name);
        }
        NewsPagerAdatper adapter = new NewsPagerAdatper(getSupportFragmentManager(), getApplicationContext());
        adapter.setFragmentList(fragments, titles);
        mPager.setAdapter(adapter);
        mTabs.setViewPager(mPager);
        // An empty category list still ends in the success state, just with no tabs.
        mRequestStateView.showSuccessfulStatus();
    }

    /**
     * Receives request results on the main thread and holds the activity only weakly, so a pending
     * message does not keep a finished activity reachable.
     */
    private static class CustomerHandler extends Handler {
        private final WeakReference<SchoolProfileActivity> mActivity;

        CustomerHandler(SchoolProfileActivity activity) {
            mActivity = new WeakReference<SchoolProfileActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SchoolProfileActivity activity = mActivity.get();
            // If the activity is already gone, the result is dropped.
            if (activity == null) {
                return;
            }
            if (msg.what == EVENT_CATEGORY_OK) {
                activity.handlerCategory((Category.CategoryList) msg.obj);
            } else {
                activity.loadLocalCategory();
            }
        }
    }
}
