/*
 * Shows one category's news as a paged list, with an image banner as the list header. The list and
 * the banner are each fetched on a background thread. onCreateView builds the view once and starts
 * both queries. Each worker posts an event code to CustomerHandler, which runs the matching handle
 * method on the handler's thread; those methods update the adapter, mPage, the refresh time and a
 * JSON cache in preferences keyed by category code. When a list or banner request fails, the
 * cached copy is shown instead. mQueryTime is written by a worker and read later by the handle
 * methods.
 */
package com.belnemex.hnzyydx.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.Category;
import com.belnemex.hnzyydx.common.http.data.NewsDetail;
import com.belnemex.hnzyydx.common.http.data.NewsDetail.NewsList;
import com.belnemex.hnzyydx.common.http.data.NewsDetail.NewsListData;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.http.params.QueryingWJYNewsListParams;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.common.utils.NetworkUtils;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.common.widget.CustomViewPager;
import com.belnemex.hnzyydx.common.widget.CustomViewPager.CustomOnPageChangeListener;
import com.belnemex.hnzyydx.common.widget.CustomViewPager.CustomerViewPagerAdapter;
import com.belnemex.hnzyydx.common.widget.RequestStateView;
import com.belnemex.hnzyydx.common.widget.XListView;
import com.belnemex.hnzyydx.common.widget.XListView.IXListViewListener;
import com.belnemex.hnzyydx.framework.ImageDownloader;
import com.belnemex.hnzyydx.framework.ImageDownloader.ImageType;
import com.belnemex.hnzyydx.framework.ImageDownloader.onDownloadListener;
import com.belnemex.hnzyydx.news.activity.NewsDetailWebActivity;
import com.belnemex.hnzyydx.news.adapter.NewsListVeiwAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment {
	
	/**
	 * Argument key whose value is the Category as JSON; onCreateView parses it with GsonUtils.
	 */
	public static final String KEY_CATEGORY_DATA = "Category";

	/**
	 * Message codes the runnables send to CustomerHandler, one OK/ERROR pair for each of the
	 * normal, load-more, refresh and banner requests.
	 */
	private final int EVENT_NEWS_OK = 1;
	private final int EVENT_NEWS_ERROR = 2;
	private final int EVENT_MORE_NEWS_OK = 3;
	private final int EVENT_MORE_NEWS_ERROR = 4;
	private final int EVENT_REFRESH_NEWS_OK = 5;
	private final int EVENT_REFRESH_NEWS_ERROR = 6;
	private final int EVENT_BANNER_OK = 7;
	private final int EVENT_BANNER_ERROR = 8;

	/**
	 * Its code selects what the server returns and is appended to every cache key, so each
	 * category keeps its own cache.
	 */
	private Category mCategory;
	/**
	 * Count of pages on screen: 0 before the first success or while cached data is shown, 1 after
	 * a normal or refresh reply, then one more for each non-empty load-more page.
	 */
	private int mPage = 0;
	/**
	 * Server request time from the last successful normal or refresh reply; starts from the stored
	 * preference, default "".
	 */
	private String mQueryTime;
	private XListView mNewsListView;
	private NewsListVeiwAdapter mAdapter;

	/**
	 * Decides which page a query asks for and which event codes its reply is sent with.
	 */
	private enum RequestType {
		Normal, Refresh, More
	}

	/**
	 * Kept across view destruction so the fragment reuses one view tree instead of reloading.
	 */
	private View mMainView;
	/**
	 * Created with the fragment, so it delivers messages on the looper of the thread that
	 * constructs the fragment.
	 */
	private CustomerHandler mHandler = new CustomerHandler(this);
	/**
	 * Items from the last normal or refresh reply; load-more pages are appended to this same list.
	 */
	private List<NewsDetail> mNewsList = new ArrayList<NewsDetail>();
	private RequestStateView mRequestStateView;
	private View mBannerView;
	private CustomViewPager mCustomViewPager;
	/**
	 * Pages for initPager's single placeholder image.
	 */
	private List<View> mViewList = new ArrayList<View>();
	/**
	 * Banner items from the last banner reply; onPageSelected indexes it by pager position.
	 */
	private List<NewsDetail> mBannerList;
	private TextView mBannerTitle;
	private TextView mBannerOrder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Parsed on every call, even when the existing view is returned.
		mCategory = GsonUtils.parseJson(getArguments().getString(
				KEY_CATEGORY_DATA), Category.class);
		// Builds the view and starts loading only on the first call; later calls return the kept
		// view.
		if (mMainView == null) {
			mQueryTime = PreferenceUtils.getString(getActivity(), "refreshTime",
					"newsRefeshTime", "");
			mMainView = inflater.inflate(R.layout.wjy_fragment_news, null);
			initView();
			initListener();
			loadData();
		}
		return mMainView;
	}

	@Override
	public void onDestroyView() {
		// Detaches the kept view from its old parent so the next onCreateView can return it to a
		// new container; a view that still has a parent cannot be added again.
		super.onDestroyView();
		((ViewGroup) mMainView.getParent()).removeView(mMainView);
	}

	private void initView() {
		mNewsListView = (XListView) mMainView.findViewById(R.id.news_list);
		mNewsListView.setRefreshTime(mQueryTime);
		mRequestStateView = (RequestStateView) mMainView.findViewById(R.id.net_state_view);
		mRequestStateView.setContentViewId(R.id.news_list);
		
		mBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.wjy_view_news_banner, null);
		mCustomViewPager = (CustomViewPager) mBannerView.findViewById(R.id.news_banner);
		mBannerTitle = (TextView) mBannerView.findViewById(R.id.news_banner_title);
		mBannerOrder = (TextView) mBannerView.findViewById(R.id.news_banner_order);
		
		mAdapter = new NewsListVeiwAdapter(getActivity());
		// Adding the header before setAdapter and removing it afterwards makes ListView wrap the
		// adapter in its header-aware form, so handlerBannerData can still add the banner after
		// the adapter is set.
		mNewsListView.addHeaderView(mBannerView);
		mNewsListView.setAdapter(mAdapter);
		mNewsListView.removeHeaderView(mBannerView);
		initPager();
	}
	
	private void initListener(){
		mNewsListView.setXListViewListener(new LoadDataListener());
		mCustomViewPager.setOnPageChangeListener(new PageChangeListener());
		mNewsListView.setOnItemClickListener(new ItemClickListener());
		mRequestStateView.setOnRetryListener(new RetryListener());
	}
	
	/**
	 * Shows one local placeholder image until banner data arrives.
	 */
	private void initPager(){	
		mViewList.clear();
		ImageView img1 = new ImageView(getActivity());
		img1.setImageResource(R.drawable.ic_wjy_banner);
		img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mViewList.add(img1);
		mCustomViewPager.setAdapter(new CustomerViewPagerAdapter(mViewList));
	}
	
	private void loadLocalNews(){
		// Resets paging, so a later load-more would ask for page 1.
		mNewsList = new ArrayList<NewsDetail>();
		mPage = 0;
		Activity activity = getActivity();
		if(activity == null)
			return ;
		
		// The toast only informs; the cache is read either way.
		if (!NetworkUtils.isConnectivityActive(activity)) {
			ToastUtils.showToast(activity, R.string.network_is_disconnected);
		}
		String dataString = PreferenceUtils.getString(activity, "DataCache",
				"newsCache" + mCategory.code, null);
		NewsList dataList = GsonUtils.parseJson(dataString, NewsList.class);
		// A missing, unparsable or empty cache leaves the failed state, whose retry calls
		// loadData.
		if (dataList == null || dataList.data == null
				|| dataList.data.size() == 0) {
			mRequestStateView.showFailedStatus();
		} else {
            mAdapter.setNewsData(dataList.data);
            // Cached data has no page to continue from, so pull-to-load is switched off.
            mNewsListView.setPullLoadEnable(false);
            mRequestStateView.showSuccessfulStatus();
		}
	}
	
	/**
	 * Banner fallback after a failed banner request; if nothing is cached it returns and the
	 * placeholder page stays.
	 */
	private void initBannerData(){
		Activity activity = getActivity();
		if(activity == null){
			return;
		}
		if (!NetworkUtils.isConnectivityActive(activity)) {
			ToastUtils.showToast(activity, R.string.network_is_disconnected);
		}
		String dataString = PreferenceUtils.getString(activity, "DataCache",
				"newsBannerCache" + mCategory.code, null);
		if (StringUtils.isNullOrEmpty(dataString)){
			return;
		}
		NewsList dataList = GsonUtils.parseJson(dataString, NewsList.class);
		handlerBannerData(dataList);
	}
	
	/**
	 * Starts the list and banner queries together; their replies can arrive in either order. Used
	 * on first creation and on retry.
	 */
	private void loadData(){
		startQueryingNews();
		startQueryBanner();
	}

	// 以下是请求数据的方法
	private void queryNewsData(RequestType type) {
		// Each call starts its own thread, so overlapping refresh and load-more requests run
		// independently and are handled in the order they reply.
		Thread request = new Thread(new QueryingNewsRunnable(type));
		request.start();
	}

	private void startQueryingNews() {
		queryNewsData(RequestType.Normal);
		// The loading state is set after the thread starts, but the reply is handled later on the
		// handler's thread, so it cannot be overwritten.
		mRequestStateView.showRequestStatus();
	}

	// handleEvent
	private void handleNormalEvent(boolean isSuccessful, NewsList dataList) {
		// A failed first load falls back to the cached list.
		if (!isSuccessful) {
			loadLocalNews();
			return;
		}
		
		Activity activity = getActivity();
		if(activity == null)
			return;
		
		// The refresh time is saved even when the reply carries no data.
		mNewsListView.setRefreshTime(mQueryTime);
		PreferenceUtils.putString(activity, "refreshTime",
				"newsRefeshTime", mQueryTime);

		if (dataList == null) {
			mRequestStateView.showNothingStatus();
			return;
		}

		// 内容缓存
		PreferenceUtils.putString(activity, "DataCache",
				"newsCache" + mCategory.code, GsonUtils.objectToJson(dataList));

		// The reply is cached before this check, so an empty list is cached too and a later
		// fallback would show the failed state.
		if (dataList.data == null || dataList.data.size() == 0) {
			mRequestStateView.showNothingStatus();
			return;
		}
		
		// A normal reply is always page 1.
		mPage = 1;
		mNewsList = dataList.data;
		// 填充数据
		fillNewsData(dataList);
		mRequestStateView.showSuccessfulStatus();
	}

	/**
	 * Enables pull-to-load only while fewer items are shown than the server's total count: 20
	 * items with count 45 enables it, 20 with count 20 disables it.
	 */
	private void fillNewsData(NewsList dataList) {
		mAdapter.setNewsData(dataList.data);
		if (dataList.data.size() >= dataList.count) {
			mNewsListView.setPullLoadEnable(false);
		} else {
			mNewsListView.setPullLoadEnable(true);
		}
	}

	private void handleRefreshEvent(boolean isSuccessful, NewsList dataList) {
		// Ends the refresh indicator first, so it stops on failure and on empty replies too.
		mNewsListView.stopRefresh();
		if (!isSuccessful) {
			// A failed refresh keeps the current list.
			return ;
		}
		
		Activity activity = getActivity();
		if(activity == null || dataList == null)
			return;
		
		mNewsListView.setRefreshTime(mQueryTime);
		PreferenceUtils.putString(activity, "refreshTime",
				"newsRefeshTime", mQueryTime);

		// An empty refresh keeps the current list and does not overwrite the cache.
		if (dataList.data == null || dataList.data.size() == 0) {
			return ;
		}

		// 内容缓存
		PreferenceUtils.putString(activity, "DataCache",
				"newsCache" + mCategory.code, GsonUtils.objectToJson(dataList));

		mPage = 1;
		mNewsList = dataList.data;
		fillNewsData(dataList);
		// Lets a successful refresh replace a failed or empty state.
		mRequestStateView.showSuccessfulStatus();
	}

	private void handleMoreEvent(boolean isSuccessful, NewsList dataList) {
		// Ends the load-more indicator on every outcome, including failure.
		mNewsListView.stopLoadMore();
		if (!isSuccessful) {
			return ;
			
		}

		Activity activity = getActivity();
		if(activity == null || dataList == null ||
			dataList.data == null || dataList.data.size() == 0){
			return;
		}
		
		mNewsList.addAll(dataList.data);
		mAdapter.setNewsData(mNewsList);
		// Example: 20 items shown, 20 more arrive, count 45 gives 40 < 45, so loading stays on;
		// page 3 brings 5 more, 45 >= 45 turns it off.
		if (mNewsList.size() >= dataList.count) {
			mNewsListView.setPullLoadEnable(false);
		} else {
			mNewsListView.setPullLoadEnable(true);
		}
		// Advanced only after a non-empty page, so a failed or empty page is asked for again next
		// time.
		mPage++;
	}
	
	private void startQueryBanner() {
		Thread request = new Thread(new queryNewsBannerRunnable());
		request.start();	
	}
	
	/**
	 * Handles a banner reply from the server or from the cache; it returns early, leaving the
	 * banner unchanged, when there is no activity or no items.
	 */
	private void handlerBannerData(NewsList dataList) {
		Activity activity = getActivity();
		if(activity == null || dataList == null ||
				dataList.data == null || dataList.data.size() == 0){
				return;
		}
		
		// 内容缓存
		PreferenceUtils.putString(activity, "DataCache",
				"newsBannerCache" + mCategory.code, GsonUtils.objectToJson(dataList));
		
		// The banner may already be a header from an earlier reply; it is added once.
		mNewsListView.removeHeaderView(mBannerView);
		mNewsListView.addHeaderView(mBannerView);
		mBannerList = dataList.data;
		List<View> viewList = new ArrayList<View>();
		// Builds one image page per banner item, so pager positions match indices in mBannerList.
		for(int i = 0; i < dataList.data.size(); i++){
			 ImageView img = new ImageView(activity);
			 img = (ImageView)initAdView(img, mBannerList.get(i));
			 if(img != null){
				 viewList.add(img);
			 }
		}
		// Replaces the placeholder pages with the banner pages.
		mCustomViewPager.notifyDataSetChanged(viewList);
		// Starts the caption at the first item, for example "1/3" for three items.
		mBannerTitle.setText(mBannerList.get(0).title);
		mBannerOrder.setText("1/"+mBannerList.size());
	}
	
	/**
	 * Shows a bitmap returned at once by the downloader; otherwise it shows the default image, and
	 * DownloadListener sets the image when its callback runs.
	 */
	private View initAdView(View view, NewsDetail item) {
		Activity activity = getActivity();
		if (activity == null) 
        	return null;
		
		ImageView imageView = (ImageView)view;
		ImageDownloader downloadImage = new ImageDownloader(activity,
                ImageType.NEWS);
        downloadImage
                .setOnDownloadListener(new DownloadListener(imageView));
        String imageUrl = item.thumbnail;
        Bitmap bitmap = downloadImage.downloadImage(imageUrl);
        if (bitmap == null) {
            // The default image is centred rather than cropped.
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.ic_default_load);
        } else {
            imageView.setScaleType(ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
        }
        
        // Tapping a banner page opens the same detail screen as a list row.
        ViewPageClickListener listener = new ViewPageClickListener(item);
        imageView.setOnClickListener(listener);
        return imageView;
    }

	/**
	 * Passes the item to the detail activity as JSON under "newsData"; it does nothing once the
	 * fragment is detached.
	 */
	private void StartNewsDetail(NewsDetail newsDetail){
		Activity activity = getActivity();
		if ( activity != null ){
			Intent it = new Intent(activity, NewsDetailWebActivity.class);
			it.putExtra("newsData", GsonUtils.objectToJson(newsDetail));
			startActivity(it);
		}
	}

	// handler
	private static class CustomerHandler extends Handler {
		/**
		 * Weak reference, so queued messages do not keep a destroyed fragment alive.
		 */
		private WeakReference<NewsFragment> mFragment;

		public CustomerHandler(NewsFragment fragment) {
			mFragment = new WeakReference<NewsFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			NewsFragment fragent = mFragment.get();
			// Messages that arrive after the fragment is collected or detached are dropped.
			if (fragent != null && fragent.getActivity() != null) {
				if (msg.what == fragent.EVENT_NEWS_OK) {
					fragent.handleNormalEvent(true, (NewsList) msg.obj);
				} else if (msg.what == fragent.EVENT_NEWS_ERROR) {
					fragent.handleNormalEvent(false, null);
				} else if (msg.what == fragent.EVENT_MORE_NEWS_OK) {
					fragent.handleMoreEvent(true, (NewsList) msg.obj);
				} else if (msg.what == fragent.EVENT_MORE_NEWS_ERROR) {
					fragent.handleMoreEvent(false, null);
				} else if (msg.what == fragent.EVENT_REFRESH_NEWS_OK) {
					fragent.handleRefreshEvent(true, (NewsList) msg.obj);
				} else if (msg.what == fragent.EVENT_REFRESH_NEWS_ERROR) {
					fragent.handleRefreshEvent(false, null);
				} else if (msg.what == fragent.EVENT_BANNER_OK) {
					fragent.handlerBannerData((NewsList) msg.obj);
				} else if (msg.what == fragent.EVENT_BANNER_ERROR) {
					// A failed banner request falls back to the cached banner.
					fragent.initBannerData();
				}
			}

		}
	}

	// data runnable
	private class QueryingNewsRunnable implements Runnable {
		private QueryingWJYNewsListParams mParam;
		private int mQueryPage = 1;
		private RequestType mType = RequestType.Normal;

		public QueryingNewsRunnable(RequestType type) {
			this.mType = type;
			// Runs on the caller's thread when the request is created: with mPage 2, More asks for
			// page 3; Normal and Refresh always ask for page 1. Each page holds 20 rows.
			mQueryPage = type == RequestType.More ? mPage + 1 : 1;
			mParam = new QueryingWJYNewsListParams();
			mParam.setCategoryCode(mCategory.code);
			mParam.setPage(mQueryPage);
			mParam.setRow(20);
		}

		@Override
		public void run() {
			// Runs on the worker thread; if the fragment is already detached it sends nothing.
			Activity activity = getActivity();
			if (activity == null)
				return;
			ZteSynHttpClient httpClient = HttpClientFactory
					.buildSynHttpClient(activity);
			Message msg = null;
			// Blocking network call, made on this worker thread.
			NewsListData dataList = httpClient.queryNewsList(mParam);
			// A null reply or any result code other than 1 counts as failure.
			if (dataList == null || dataList.mResultCode != 1) {
				if (mType == RequestType.More) {
					msg = mHandler.obtainMessage(EVENT_MORE_NEWS_ERROR);
				} else if (mType == RequestType.Refresh) {
					msg = mHandler.obtainMessage(EVENT_REFRESH_NEWS_ERROR);
				} else {
					msg = mHandler.obtainMessage(EVENT_NEWS_ERROR);
				}
			} else {
				if (mType == RequestType.More) {
					msg = mHandler.obtainMessage(EVENT_MORE_NEWS_OK,
							dataList.mData);
				} else {
					// Written here on the worker and read later on the handler's thread by the
					// handle methods; load-more replies leave it unchanged.
					mQueryTime = dataList.mRequestTime;
					msg = mHandler.obtainMessage(
							mType == RequestType.Refresh ? EVENT_REFRESH_NEWS_OK
									: EVENT_NEWS_OK, dataList.mData);
				}
			}
			// Hands the message to CustomerHandler on its thread.
			msg.sendToTarget();
		}
	}
	
	private class queryNewsBannerRunnable implements Runnable {

		@Override
		public void run() {
			Activity activity = getActivity();
			if(activity == null)
				return ;
			
			ZteSynHttpClient httpClient = HttpClientFactory.buildSynHttpClient(activity);
			Message msg = null;
			NewsListData result = httpClient.queryNewsBannerList(mCategory.code, 0);
			// A null reply or any result code other than 1 is a failure and leads to the cached
			// banner.
			if (result == null || result.mResultCode != 1) {
				msg = mHandler.obtainMessage(EVENT_BANNER_ERROR);
			} else {
				msg = mHandler.obtainMessage(EVENT_BANNER_OK, result.mData);
			}
			msg.sendToTarget();
		}	
	}

	// listener
	private class LoadDataListener implements IXListViewListener {

		/**
		 * Pull-down refresh asks for page 1 again.
		 */
		@Override
		public void onRefresh() {
			queryNewsData(RequestType.Refresh);
		}

		@Override
		public void onLoadMore() {
			// Asks for the page after mPage.
			queryNewsData(RequestType.More);
		}

	}

	private class RetryListener implements RequestStateView.OnRetryListener {

		@Override
		public void onClick() {
			// Retries both the list and the banner.
			loadData();
		}
	}
	
	private class ItemClickListener implements OnItemClickListener{

		/**
		 * With the banner header shown, the tapped row is shifted by the header count: row 1
		 * becomes adapter item 0.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// ListView PositonOffset滑动偏差值
			position -= mNewsListView.getHeaderViewsCount();
			// Positions outside the adapter's items, such as a header or footer row, are ignored.
			if (position >= 0 && position < mAdapter.getCount()) {
				NewsDetail newsDetail = (NewsDetail) mAdapter.getItem(position);
				StartNewsDetail(newsDetail);
			}
		}
	}
	
	private class ViewPageClickListener implements OnClickListener{
		private NewsDetail mNewsDetail;
		public ViewPageClickListener(NewsDetail newsDetail){
			mNewsDetail = newsDetail;
		}

		@Override
		public void onClick(View v) {
			StartNewsDetail(mNewsDetail);	
		}
		
	}
	
	private class PageChangeListener implements CustomOnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Position indexes mBannerList because handlerBannerData builds one page per banner
			// item; page 2 of 3 shows "2/3".
			mBannerTitle.setText(mBannerList.get(position).title);
			mBannerOrder.setText((position+1)+ "/" + mBannerList.size());
		}
		
	}
	
	/**
	 * Sets the fetched bitmap cropped to fill the view, or the default image centred when the
	 * download fails.
	 */
	private class DownloadListener implements onDownloadListener{
		private ImageView mImageView;
		
		public DownloadListener(ImageView imageView){
			mImageView = imageView;
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			mImageView.setScaleType(ScaleType.CENTER_CROP);
			mImageView.setImageBitmap(bitmap);
		}

		@Override
		public void onFailed() {
			mImageView.setScaleType(ScaleType.CENTER_INSIDE);
			mImageView.setImageResource(R.drawable.ic_default_load);
		}
		
	}
}
