/*
 * Shows a paged list of discussion topics that can be sorted by newest, praise or comment count
 * and narrowed by sex and department, with pull-to-refresh and load-more. Each request runs on a
 * new thread through QueryingTopicRunnable, which posts its outcome to CustomerHandler, and the
 * handler calls one of the three handle methods. Sort, filter, retry and department clicks all go
 * through startQueryingTopic, which raises mQueryId so that replies to replaced first-page queries
 * are dropped. Successful first pages are stored as JSON per sort in preferences, and
 * loadLocalTopics replays them when a first-page query fails.
 */
package com.belnemex.hnzyydx.schoolbbs.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.Topic;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.http.params.QueryingTopicParams;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.common.utils.NetworkUtils;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.common.widget.RequestStateView;
import com.belnemex.hnzyydx.common.widget.XListView;
import com.belnemex.hnzyydx.schoolbbs.activity.TopicDetailActivity;
import com.belnemex.hnzyydx.schoolbbs.adapter.TopicAdapter;
import com.belnemex.hnzyydx.schoolbbs.dialog.SexFilterPicker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends Fragment {
	/**
	 * Message codes from QueryingTopicRunnable to CustomerHandler; each request type has its own
	 * OK and ERROR code so the handler can stop the matching pull indicator.
	 */
	private final int EVENT_TOPIC_OK = 1;
	private final int EVENT_TOPIC_ERROR = 2;
	private final int EVENT_MORE_TOPIC_OK = 3;
	private final int EVENT_MORE_TOPIC_ERROR = 4;
	private final int EVENT_REFRESH_TOPIC_OK = 5;
	private final int EVENT_REFRESH_TOPIC_ERROR = 6;
	
	private final int REQUEST_TOPIC_DETAIL = 1;
	/**
	 * Sort keys sent as the sort rule; they also suffix the cache key, so each sort keeps its own
	 * cached first page.
	 */
	private final String PARAM_NEW_SORT = "new";
	private final String PARAM_PRAISE_SORT = "praise";
	private final String PARAM_HOT_SORT = "comment";
	/**
	 * Values for mSex; the empty string asks for both sexes.
	 */
	private final String CODE_SEX_MAN = "1";
	private final String CODE_SEX_WOMAN = "2";

	private View mMainView;
	private ImageView mBack;
	private TextView mNewTopic;
	private TextView mPraiseTopic;
	private TextView mHotTopic;
	private XListView mTopicListView;
	private RequestStateView mRequestStateView;
	private TopicAdapter mAdapter;
	private ImageView mFilter;
	private SexFilterPicker mPicker;
	
	/**
	 * Query state read by QueryingTopicRunnable's constructor; an empty department or sex means no
	 * filter on it.
	 */
	private String mSort = PARAM_NEW_SORT;
	private String mSex = "";
	private String mDepartment = "";
	private String mQueryTime;
	/**
	 * Number of pages held in mTopicList; a load-more asks for mPage + 1, so after the first page
	 * (mPage 1) it requests page 2.
	 */
	private int mPage = 0;
	/**
	 * Adapter index of the topic opened in the detail screen, so its returned copy can replace it.
	 */
	private int mSelectTopic;
	/** Counts the first-page queries; replies carry the count of the query they answer. */
	private int mQueryId = 0;

	private List<Topic> mTopicList = new ArrayList<Topic>();
	/**
	 * Created during construction, so it posts to the looper of the thread that builds the
	 * fragment; the handle methods touch views and rely on that being the UI thread.
	 */
	private CustomerHandler mHandler = new CustomerHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mMainView is kept across view recreation, so setup and the first query run once per
		// fragment instance and later calls return the same view.
		if (mMainView == null) {
			mQueryTime = PreferenceUtils.getString(getActivity(), "refreshTime",
					"topicRefeshTime", "");
			mMainView = inflater.inflate(R.layout.xysb_fragment_topic, null);
			initView();
			initListener();
			startQueryingTopic();
		}
		return mMainView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return;
		
		switch(requestCode) {
		case REQUEST_TOPIC_DETAIL:
			Topic topic = (Topic) data.getSerializableExtra("topicdata");
			// The index check covers the list having been replaced by a shorter one, or emptied by
			// loadLocalTopics, while the detail screen was open.
			if (mTopicList != null && mSelectTopic < mTopicList.size()) {
				mTopicList.set(mSelectTopic, topic);
				mAdapter.refreshData(mTopicList, false);
			}
			break;
		}
	}

	private void initView() {
		mNewTopic = (TextView) mMainView.findViewById(R.id.new_topic);
		mPraiseTopic = (TextView) mMainView.findViewById(R.id.praise_topic);
		mHotTopic = (TextView) mMainView.findViewById(R.id.hot_topic);
		mTopicListView = (XListView) mMainView.findViewById(R.id.topic_listview);
		mTopicListView.setRefreshTime(mQueryTime);
		mBack = (ImageView) mMainView.findViewById(R.id.back_image);
		mFilter = (ImageView) mMainView.findViewById(R.id.filter_image);
		mRequestStateView = (RequestStateView) mMainView.findViewById(R.id.net_state_view);
		mRequestStateView.setContentViewId(R.id.topic_listview);
		
		mAdapter = new TopicAdapter(getActivity());
		mTopicListView.setAdapter(mAdapter);
		
		mPicker = new SexFilterPicker(getActivity());
		
		mNewTopic.setSelected(true);
	}

	private void initListener() {
		ClickListener listener = new ClickListener();
		mNewTopic.setOnClickListener(listener);
		mPraiseTopic.setOnClickListener(listener);
		mHotTopic.setOnClickListener(listener);
		mBack.setOnClickListener(listener);
		mFilter.setOnClickListener(listener);
		mTopicListView.setOnItemClickListener(new ItemClickListener());
		mPicker.setOnFilterListner(new FilterListener());
		mRequestStateView.setOnRetryListener(new RetryLisener());
		mAdapter.setOnDepartmentClickListener(new DepartmentClickListener());
		mTopicListView.setXListViewListener(new LoadDataListener());
	}
	
	private void loadLocalTopics() {
		// Cached rows reach only the adapter; mTopicList stays empty and load-more is disabled, so
		// neither load-more nor a detail result acts on them.
		mPage = 0;
    	mTopicList = new ArrayList<Topic>();
    	Activity activity = getActivity();
    	if (activity != null) {
    		if (!NetworkUtils.isConnectivityActive(activity))
    			ToastUtils.showToast(activity, R.string.network_is_disconnected);
    		// The key ignores sex and department, so it holds the last successful first page of
    		// this sort under whatever filter it was fetched with.
    		String datajson = PreferenceUtils.getString(activity, "DataCache", "topicCache" + mSort, null);
        	Topic.TopicList dataList = GsonUtils.parseJson(datajson, Topic.TopicList.class);
        	if (dataList != null && dataList.data != null && dataList.data.size() != 0) {
        		mAdapter.refreshData(dataList.data, false);
    			mTopicListView.setPullLoadEnable(false);
    			// Turning stacking on and straight back off ends with it off, but gives the list a
    			// change to lay out again even when it was already off.
    			if (!mTopicListView.isStackFromBottom())
    	    		mTopicListView.setStackFromBottom(true);
    			mTopicListView.setStackFromBottom(false);
    			mRequestStateView.showSuccessfulStatus();
        	} else {
        		mRequestStateView.showFailedStatus();
        	}
    	}
	}

	private void selectNewTopic() {
		mNewTopic.setSelected(true);
		mPraiseTopic.setSelected(false);
		mHotTopic.setSelected(false);
		mSort = PARAM_NEW_SORT;
		startQueryingTopic();
	}

	private void selectPraiseTopic() {
		mNewTopic.setSelected(false);
		mPraiseTopic.setSelected(true);
		mHotTopic.setSelected(false);
		mSort = PARAM_PRAISE_SORT;
		startQueryingTopic();
	}

	private void selectHotopic() {
		mNewTopic.setSelected(false);
		mPraiseTopic.setSelected(false);
		mHotTopic.setSelected(true);
		mSort = PARAM_HOT_SORT;
		startQueryingTopic();
	}
	
	/**
	 * Raising the id before the runnable is built lets the runnable capture the new value; replies
	 * to earlier first-page queries then fail the handler's check. The loading status stays until
	 * the current reply replaces it.
	 */
	public void startQueryingTopic() {
		mQueryId++;
		queryTopics(RequestType.Normal);
		mRequestStateView.showRequestStatus();
	}
	
	/**
	 * Each call starts its own thread with no cancellation; overlapping requests are sorted out
	 * only by the id check in CustomerHandler.
	 */
	private void queryTopics(RequestType type) {
		Thread thread = new Thread(new QueryingTopicRunnable(type));
		thread.start();
	}
	
	private void hanldeNormalEvent(boolean successful, Topic.TopicList topicListData) {
		if (successful) {
			Activity activity = getActivity();
			if (activity != null) {
				// mQueryTime is the server's request time that the runnable stored before posting;
				// it is saved even when the reply holds no topics.
				mTopicListView.setRefreshTime(mQueryTime);
				PreferenceUtils.putString(activity, "refreshTime", "topicRefeshTime", mQueryTime);
				if (topicListData == null) {
					mRequestStateView.showNothingStatus();
				} else {
					// The cache is written before the emptiness check, so an empty result also
					// replaces it and a later failure then shows the failed status.
					PreferenceUtils.putString(activity, "DataCache", "topicCache" + mSort, GsonUtils.objectToJson(topicListData));
					if (topicListData.data == null || topicListData.data.size() == 0) {
						mRequestStateView.showNothingStatus();
					} else {
						mPage = 1;
						mTopicList = topicListData.data;
						mAdapter.refreshData(mTopicList, false);
						mRequestStateView.showSuccessfulStatus();
						// Load-more stays on while fewer rows are held than the server's total
						// count: a count of 45 with 20 rows enables it, and pages adding 20 and 5
						// more reach 45 and disable it.
						if (mTopicList.size() >= topicListData.count) {
							mTopicListView.setPullLoadEnable(false);
						} else {
							mTopicListView.setPullLoadEnable(true);
						}
						if (!mTopicListView.isStackFromBottom())
				    		mTopicListView.setStackFromBottom(true);
				    	mTopicListView.setStackFromBottom(false);						
					}
				}
			}
		} else {
			// A failed first page falls back to the cached copy for this sort, or to the failed
			// status if there is none.
			loadLocalTopics();
		}
	}
	
	/**
	 * The refresh header is stopped first so stale, failed and null replies release it too; a
	 * success with no topics updates only the refresh time and keeps the old list and cache.
	 */
	private void handleRefreshEvent(boolean successful, Topic.TopicList dataList) {
		mTopicListView.stopRefresh();
		if (successful) {
			Activity activity = getActivity();
			if (activity != null && dataList != null) {
				mTopicListView.setRefreshTime(mQueryTime);
				PreferenceUtils.putString(activity, "refreshTime", "topicRefeshTime", mQueryTime);
				if (dataList.data != null && dataList.data.size() != 0) {
					PreferenceUtils.putString(activity, "DataCache", "topicCache" + mSort, GsonUtils.objectToJson(dataList));
					mPage = 1;
					mTopicList = dataList.data;
					mAdapter.refreshData(mTopicList, false);
					mRequestStateView.showSuccessfulStatus();
					if (mTopicList.size() >= dataList.count) {
						mTopicListView.setPullLoadEnable(false);
					} else {
						mTopicListView.setPullLoadEnable(true);
					}
					if (!mTopicListView.isStackFromBottom())
			    		mTopicListView.setStackFromBottom(true);
			    	mTopicListView.setStackFromBottom(false);					
				}
			}
		}
	}
	
	/**
	 * mPage advances only on a non-empty success, so a failed, stale or empty load-more asks for
	 * the same page next time.
	 */
	private void handleMoreEvent(boolean successful, Topic.TopicList dataList) {
		mTopicListView.stopLoadMore();
		if (successful) {
			Activity activity = getActivity();
			if (activity != null && dataList != null && dataList.data != null && dataList.data.size() != 0) {
				mTopicList.addAll(dataList.data);
				mAdapter.refreshData(mTopicList, false);
				if (mTopicList.size() >= dataList.count) {
					mTopicListView.setPullLoadEnable(false);
				} else {
					mTopicListView.setPullLoadEnable(true);
				}
				mPage++;
			}
		}
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				getActivity().finish();
				break;

			case R.id.filter_image:
				int padding = (int) getResources().getDimension(R.dimen.padding_or_margin_02);
				// Aligns the picker's right edge with the icon's right edge inset by padding, and
				// lifts it by padding: an icon of 48, picker of 300 and padding of 8 give xOff
				// -260.
				int xOff = mFilter.getWidth() - mPicker.getWidth() - padding;
				mPicker.showAsDropDown(mFilter, xOff, -padding);
				break;

			case R.id.new_topic:
				selectNewTopic();
				break;

			case R.id.praise_topic:
				selectPraiseTopic();
				break;

			case R.id.hot_topic:
				selectHotopic();
				break;
			}
		}
	}
	
	/**
	 * Normal is a first-page query from startQueryingTopic, Refresh a first-page pull-to-refresh,
	 * and More the next page.
	 */
	private enum RequestType {
		Normal,
		Refresh,
		More
	}

	
	private class QueryingTopicRunnable implements Runnable {
		private QueryingTopicParams mParam;
		private RequestType mType;
		/**
		 * Initialised when the constructor runs on the calling thread, so it holds the id current
		 * when the request was made, not when it finishes.
		 */
		private int mId = mQueryId;
		
		public QueryingTopicRunnable(RequestType type) {
			mType = type;
			mParam = new QueryingTopicParams();
			mParam.setFacultiesId(mDepartment);
			mParam.setSex(mSex);
			mParam.setSortRule(mSort);
			// Params are taken at construction, so sort or filter changes made while the request
			// runs do not alter it.
			mParam.setPage(mType == RequestType.More ? (mPage + 1) : 1);
			mParam.setRows(20);
		}
		
		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity != null) {
				ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(getActivity());
				Topic.TopicListData response = client.queryAllTopic(mParam);
				Message msg;
				if (response != null && response.mResultCode == 1) {
					if (mType == RequestType.More) {
						msg = mHandler.obtainMessage(EVENT_MORE_TOPIC_OK, response.mData);
					} else {
						// Only first-page successes record the server time, and it is set before
						// the message is sent, so the handle method that receives the message sees
						// this time.
						mQueryTime = response.mRequestTime;
						msg = mHandler.obtainMessage(mType == RequestType.Refresh ? EVENT_REFRESH_TOPIC_OK : EVENT_TOPIC_OK, response.mData);
					}
				} else {
					if(mType == RequestType.More) {
						msg = mHandler.obtainMessage(EVENT_MORE_TOPIC_ERROR);
					} else if(mType == RequestType.Refresh) {
						msg = mHandler.obtainMessage(EVENT_REFRESH_TOPIC_ERROR);
					} else {
						msg = mHandler.obtainMessage(EVENT_TOPIC_ERROR);
					}
				}
				// arg1 carries the query id for the handler's freshness check.
				msg.arg1 = mId;
				msg.sendToTarget();
			}
		}
		
	}
	
	private static class CustomerHandler extends Handler {
		private WeakReference<TopicFragment> mFragment;
		
		public CustomerHandler(TopicFragment fragment) {
			mFragment = new WeakReference<TopicFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			TopicFragment fragment = mFragment.get();
			// The weak reference lets the fragment be collected while requests are outstanding;
			// replies arriving after it is gone or detached are dropped.
			if (fragment == null || fragment.getActivity() == null)
				return;
			// A reply to a sort or filter that a newer query has replaced only ends its own loading.
			boolean current = msg.arg1 == fragment.mQueryId;
			
		// Stale first-page replies are ignored entirely, while stale refresh and load-more replies
		// are passed in as failures so they only stop their indicator.
		if (msg.what == fragment.EVENT_TOPIC_OK) {
			if (current)
				fragment.hanldeNormalEvent(true, (Topic.TopicList)msg.obj);
		} else if (msg.what == fragment.EVENT_TOPIC_ERROR) {
			if (current)
				fragment.hanldeNormalEvent(false, null);
		} else if (msg.what == fragment.EVENT_MORE_TOPIC_OK) {
			fragment.handleMoreEvent(current, (Topic.TopicList)msg.obj);
		} else if (msg.what == fragment.EVENT_MORE_TOPIC_ERROR) {
			fragment.handleMoreEvent(false, null);
		} else if (msg.what == fragment.EVENT_REFRESH_TOPIC_OK) {
			fragment.handleRefreshEvent(current, (Topic.TopicList)msg.obj);
		} else if (msg.what == fragment.EVENT_REFRESH_TOPIC_ERROR) {
			fragment.handleRefreshEvent(false, null);
		}
		}
	}
	
	private class LoadDataListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Refresh and load-more reuse the current query id without raising it, so they count
			// as stale only when a sort, filter or retry query starts after them.
			queryTopics(RequestType.Refresh);
		}

		@Override
		public void onLoadMore() {
			queryTopics(RequestType.More);
		}
		
	}
	
	private class RetryLisener implements RequestStateView.OnRetryListener {
		@Override
		public void onClick() {
			startQueryingTopic();
		}
	}
	
	private class DepartmentClickListener implements TopicAdapter.OnDepartmentClickListener {
		@Override
		public void onClick(Topic topic) {
			// Keeps the current sex and sort; only FilterAll clears the department.
			mDepartment = topic.facultiesId;
			startQueryingTopic();
		}
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Activity activity = getActivity();
			if (activity != null) {
				// Positions include XListView's header rows; with one header, position 3 maps to
				// adapter item 2.
				int headerCount = mTopicListView.getHeaderViewsCount();
				if (position >= headerCount) {
					Topic topic = mAdapter.getItem(position - headerCount);
					if (topic != null) {
						Intent intent = new Intent(activity, TopicDetailActivity.class);
						intent.putExtra("topicId", topic.id);
						startActivityForResult(intent, REQUEST_TOPIC_DETAIL);
						// The index is stored after launching; the result reaches onActivityResult
						// only later.
						mSelectTopic = position - headerCount;
					}
				}
			}
		}
		
	}
	
	private class FilterListener implements SexFilterPicker.onFilterListener {
		@Override
		public void FilterWoman() {
			mSex = CODE_SEX_WOMAN;
			startQueryingTopic();
		}

		@Override
		public void FilterMan() {
			mSex = CODE_SEX_MAN;
			startQueryingTopic();
		}

		@Override
		public void FilterAll() {
			// Clears the department as well, unlike the sex choices, which keep it.
			mSex = "";
			mDepartment = "";
			startQueryingTopic();
		}
	}

}
