/*
 * Shows the discovery section as tabbed pages, with one DiscoveryFragment per category. onCreate
 * binds the views, wires the back button and the retry action, and then starts a worker thread
 * that fetches the category list. The worker posts its result through CustomerHandler back to the
 * main thread. On success, handlerCategory caches the list as JSON in preferences, builds the
 * fragments and tab titles, and shows the content. On failure, initData falls back to the cached
 * JSON or shows the failed state.
 */
package com.belnemex.hnzyydx.schooldiscovery.activity;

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
import com.belnemex.hnzyydx.schooldiscovery.fragment.DiscoveryFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SchoolDiscoveryActivity extends FragmentActivity{
	private ImageView mBack;
	private ViewPager mNewsPager;
	private PagerSlidingTabStrip mNewsTab;
	private NewsPagerAdatper mAdatper;
	private List<Category> mCategorieList;
	private List<Fragment> mFragments;
	private RequestStateView mRequestStateView;
	/**
	 * Carries fetch results from the worker thread to the main thread and holds this activity only
	 * weakly.
	 */
	private CustomerHandler mHandler;
	/**
	 * Message codes that handleMessage compares against msg.what; any other code is ignored.
	 */
	private final int EVENT_CATEGORY_OK=1;
	private final int EVENT_CATEGORY_ERROR=2;
	public SchoolDiscoveryActivity(){
		// The constructor runs on the main thread, so this Handler binds to the main looper and
		// handleMessage can touch views.
		mHandler=new CustomerHandler(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		// The fetch starts last because its result updates mRequestStateView, the pager and the
		// adapter, and initView creates all three.
		stratQueryCategory();
	}
	
	private void initView(){
		setContentView(R.layout.xyfx_activity_discovery);
		
		mBack=(ImageView)findViewById(R.id.back_image);
		mNewsPager=(ViewPager)findViewById(R.id.news_pagers);
		mNewsTab=(PagerSlidingTabStrip)findViewById(R.id.news_tabs);
		mRequestStateView=(RequestStateView)findViewById(R.id.net_state_view);
		mRequestStateView.setContentViewId(R.id.content_layout);
		
		mFragments=new ArrayList<Fragment>();
		mCategorieList=new ArrayList<Category>();
		// The adapter is created empty here and is attached to the pager only once categories
		// arrive.
		mAdatper=new NewsPagerAdatper(getSupportFragmentManager(), getApplicationContext());
	}
	
	private void initListener(){
		ClickListener l=new ClickListener();
		mBack.setOnClickListener(l);
		mRequestStateView.setOnRetryListener(new RequestStateView.OnRetryListener() {
			@Override
			public void onClick() {
				// Retry repeats the whole network fetch rather than reading the cache.
				stratQueryCategory();
			}
		});
	}
	
	/**
	 * Runs after a failed fetch. It warns when offline but still reads the cache, so the last good
	 * categories can appear without a network. An empty or absent cache shows the failed state.
	 * Otherwise the parsed cache goes through handlerCategory as if it had just arrived, which
	 * also writes it back.
	 */
	private void initData(){
		if(!NetworkUtils.isConnectivityActive(this)){
			ToastUtils.showToast(this, R.string.network_is_disconnected);
		}
		
		String jsonData = PreferenceUtils
				.getString(this, "DataCache", "discoveryCategoryCache", null);
		if (StringUtils.isNullOrEmpty(jsonData)) {
			mRequestStateView.showFailedStatus();

		} else {
			handlerCategory(GsonUtils.parseJson(jsonData,
					Category.CategoryList.class));
		}
	}
	
	private void stratQueryCategory(){
		QueryCategoryRunnable r=new QueryCategoryRunnable();
		Thread t=new Thread(r);
		t.start();
		// The result is queued to the main thread, which is busy running this method, so the
		// requesting state is always shown before any result is handled.
		mRequestStateView.showRequestStatus();
	}
	
	// 对发现栏目的处理
	private void handlerCategory(Category.CategoryList categoryList) {
		// A null list or null data leaves the cache as it is and shows the failed state.
		if (categoryList == null || categoryList.data == null) {
			mRequestStateView.showFailedStatus();
			return;
		}

		// Only non-null data reaches the cache, so the fallback in initData always reads the last
		// list that succeeded.
		PreferenceUtils.putString(this, "DataCache",
				"discoveryCategoryCache",
				GsonUtils.objectToJson(categoryList));

		mCategorieList = categoryList.data;

		String[] titleArray = new String[mCategorieList.size()];
		for (int i = 0; i < mCategorieList.size(); i++) {

			Category category = mCategorieList.get(i);

			DiscoveryFragment f = new DiscoveryFragment();
			Bundle b = new Bundle();
			// Each fragment receives its own category as JSON in its arguments.
			b.putString("Category", GsonUtils.objectToJson(category));
			f.setArguments(b);
			mFragments.add(f);
			// Titles are filled by the same index as the fragments, so tab i labels page i.
			titleArray[i] = StringUtils.getLegalString(category.name);
		}

		mAdatper.setFragmentList(mFragments, titleArray);
		mNewsPager.setAdapter(mAdatper);
		mNewsTab.setViewPager(mNewsPager);
		mRequestStateView.showSuccessfulStatus();
	}
	
	private static class CustomerHandler extends Handler {
		private WeakReference<SchoolDiscoveryActivity> mActivity;

		public CustomerHandler(SchoolDiscoveryActivity activity) {
			mActivity = new WeakReference<SchoolDiscoveryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SchoolDiscoveryActivity activity = mActivity.get();
			// If the activity has already been collected, the message is dropped.
			if (activity != null) {
				if (msg.what == activity.EVENT_CATEGORY_OK) {
					activity.handlerCategory((Category.CategoryList) msg.obj);

				} else if (msg.what == activity.EVENT_CATEGORY_ERROR) {
					activity.initData();
				}
			}
		}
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
	
	// 查询发现的所有栏目类型
	private class QueryCategoryRunnable implements Runnable {

		@Override
		public void run() {

			// This is a blocking network call, which is why it runs on a separate thread.
			Category.CategoryListData r = HttpClientFactory
					.buildSynHttpClient(SchoolDiscoveryActivity.this).queryDictionary("article_type");
			Message msg = null;

			// Success needs a non-null response with result code 1. Anything else posts
			// EVENT_CATEGORY_ERROR. A null mData still posts OK, and handlerCategory then shows
			// the failed state.
			if (r != null && r.mResultCode == 1) {
				// 请求网络成功
				msg = mHandler.obtainMessage(EVENT_CATEGORY_OK, r.mData);

			} else {
				// 请求网络失败
				msg = mHandler.obtainMessage(EVENT_CATEGORY_ERROR);

			}
			msg.sendToTarget();
		}
	}
}
