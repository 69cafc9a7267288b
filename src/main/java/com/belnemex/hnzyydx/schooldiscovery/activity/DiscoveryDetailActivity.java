/*
 * Shows one discovery article in a WebView inside a ScrollView, with a paged, expandable comment
 * list below it, and lets the user add, reply to and delete comments. Each network call runs on a
 * new plain thread through a synchronous HTTP client and reports back by sending a Message to a
 * weakly held Handler, which updates the views on the UI thread. The order is fixed: onCreate
 * loads the article URL and fires a hit-count update, the page-finished callback queries the first
 * comment page, and lifting a finger at the very bottom of the container fetches the next page.
 * Paging is gated by mPage, mDataTotalCount and mIsQuery. A failed comment keeps its unique id so
 * that resending the same text is sent as a retry.
 */
package com.belnemex.hnzyydx.schooldiscovery.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.CommentReply;
import com.belnemex.hnzyydx.common.http.data.DiscoveryDetail;
import com.belnemex.hnzyydx.common.http.data.JsonData;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.http.impl.UrlFactory;
import com.belnemex.hnzyydx.common.http.params.AddingCommentParams;
import com.belnemex.hnzyydx.common.utils.DensityUtils;
import com.belnemex.hnzyydx.common.utils.NetworkUtils;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;
import com.belnemex.hnzyydx.common.utils.SoftKeyboardUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.common.widget.CustomExpandableListView;
import com.belnemex.hnzyydx.common.widget.RequestStateView;
import com.belnemex.hnzyydx.framework.activity.LoginActivity;
import com.belnemex.hnzyydx.schoolbbs.adapter.CommentAdapter;
import com.belnemex.hnzyydx.schoolbbs.dialog.SmilePicker;
import com.belnemex.hnzyydx.schooldiscovery.dialog.SharePicker;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

public class DiscoveryDetailActivity extends Activity {
	
	/**
	 * Intent extra holding the serializable DiscoveryDetail; its id is used by every request this
	 * screen makes.
	 */
	public static final String KEY_DISCOVERY = "discovery";

	private ImageView mBack;
	private ImageView mShareImage;
	private ScrollView mNewsContainer;
	private WebView mWebView;
	private CustomExpandableListView mCommentListView;
	private EditText mCommentText;
	private Button mCommentBtn;
	private LinearLayout mHotCommentLayout;
	private LinearLayout mCommentLayout;
	private TextView mReplySbView;
	private RequestStateView mRequestStateView;
	private TextView mAnonymousView;
	private ImageView mExpression;
	private View mExpressionView;
	private LinearLayout mExpressionLayout;
	private View mFooterView;

	private SharePicker mPicker;
	private SmilePicker mSmilePicker;
	private CommentAdapter mAdapter;
	private List<CommentReply.Comment> mCommentDataList;

	/**
	 * Message codes: each runnable below sends exactly one of these to mHandler when its request
	 * ends.
	 */
	private final int EVENT_COMMENT_OK = 1;
	private final int EVENT_COMMENT_ERROR = 2;
	private final int EVENT_ADD_COMMENT_OK = 3;
	private final int EVENT_ADD_COMMENT_ERROR = 4;
	private final int EVENT_MORE_COMMENT_OK = 5;
	private final int EVENT_MORE_COMMENT_ERROR = 6;
	private final int EVENT_DELETE_COMMENT_OK = 7;
	private final int EVENT_DELETE_COMMENT_ERROR = 8;
	/**
	 * Milliseconds to wait after showing the keyboard before measuring the tapped item and the
	 * input bar for the reply scroll.
	 */
	private final int LONG_SCROLL_DEALLY = 500;

	private DiscoveryDetail mDetail;

	/**
	 * Reply target set by a group or child click; both stay null for a top-level comment and
	 * clearReplySb resets them.
	 */
	private String mReplyStuId;
	private String mCommentId;
	private boolean mAnonymous;
	private ClickListener mClickListener;
	/**
	 * True after a failed add and false after a success; with mUuid and mFailedConment it decides
	 * whether the next send is a retry.
	 */
	private boolean mIsRetry = false;
	private String mUuid;
	/**
	 * Text of the most recent send, recorded on every attempt and not only on failures.
	 */
	private String mFailedConment;

	/**
	 * Created during field initialisation, on the thread that builds the activity, so its messages
	 * are handled on that thread's looper.
	 */
	private CustomerHandler mHandler = new CustomerHandler(this);

	/**
	 * Static and holding only a WeakReference, so queued messages do not keep a finished activity
	 * reachable; messages that arrive after it is collected are dropped.
	 */
	private static class CustomerHandler extends Handler {

		private WeakReference<DiscoveryDetailActivity> mActivity;

		public CustomerHandler(DiscoveryDetailActivity activity) {
			mActivity = new WeakReference<DiscoveryDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DiscoveryDetailActivity activity = mActivity.get();
			if (null != activity) {
				// Every result, including add and delete results, clears the in-flight flag, which
				// lets a later scroll load more again.
				activity.mIsQuery = false;
				if (msg.what == activity.EVENT_COMMENT_ERROR) {
					activity.mRequestStateView.showFailedStatus();
				} else if (msg.what == activity.EVENT_COMMENT_OK) {
					CommentReply.CommentList newsCommentList = (CommentReply.CommentList) msg.obj;
					activity.handleCommentEvent(false, newsCommentList);
				} else if (msg.what == activity.EVENT_MORE_COMMENT_ERROR) {
					// A failed extra page only removes the loading footer; mPage is unchanged, so
					// the next bottom scroll asks for the same page.
					activity.mCommentListView.removeFooterView(activity.mFooterView);
				} else if (msg.what == activity.EVENT_MORE_COMMENT_OK) {
					CommentReply.CommentList newsCommentList = (CommentReply.CommentList) msg.obj;
					activity.handleCommentEvent(true, newsCommentList);
				} else if (msg.what == activity.EVENT_ADD_COMMENT_ERROR) {
					activity.handlerAddCommentFailed(msg.obj);
				} else if (msg.what == activity.EVENT_ADD_COMMENT_OK) {
					activity.handlerAddNewsComment();
				} else if (msg.what == activity.EVENT_DELETE_COMMENT_OK) {
					activity.handlerSuccessRemoveComment(true);
				} else if (msg.what == activity.EVENT_DELETE_COMMENT_ERROR) {
					activity.handlerSuccessRemoveComment(false);
				}

			}
		}

	};

	/**
	 * Next page to request, starting at 1 and advanced once per successful page; mDataTotalCount
	 * holds the server's total comment count.
	 */
	private int mPage = 1;
	private int mDataTotalCount = 0;
	private boolean mIsQuery = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDetail = (DiscoveryDetail) this.getIntent().getSerializableExtra(KEY_DISCOVERY);
		initView();
		initListener();
		queryData();
		// Fire-and-forget; the hit-count result is never read.
		UpdateNewsHitCount();
	}

	/**
	 * Set after a successful add so the reloaded list scrolls the comment header into view once,
	 * then cleared.
	 */
	private boolean mIsAddContent = false;

	/**
	 * On ACTION_DOWN outside the comment bar while the emoji row is open, the input is closed and
	 * the reply target dropped, and the touch is not passed to any view. Other actions take the
	 * same window-then-onTouchEvent path that Activity uses by default.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isShouldHideInput(mCommentLayout, ev)) {
				this.mCommentText.clearFocus();
				mExpressionLayout.setVisibility(View.GONE);
				SoftKeyboardUtils.hideSystemKeyBoard(this, mExpressionLayout);
				this.clearReplySb();
			} else {
				handled = super.dispatchTouchEvent(ev);
			}
			return handled;
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * True only while the emoji row is visible and the raw touch Y lies outside v's vertical band;
	 * e.g. top 1500 and height 120 keep the input for Y strictly between 1500 and 1620. The view's
	 * top is window-relative while getRawY is screen-relative.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && mExpressionLayout.getVisibility() == View.VISIBLE) {
			int[] leftTop = { 0, 0 };
			// get the position of the comment input in the window
			v.getLocationInWindow(leftTop);
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			if (event.getRawY() > top && event.getRawY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		setContentView(R.layout.activity_discovery_detail);
		mFooterView = LayoutInflater.from(this).inflate(R.layout.view_load_more_data, null);
		mBack = (ImageView) findViewById(R.id.back_image);
		mShareImage = (ImageView) findViewById(R.id.share_image);
		mNewsContainer = (ScrollView) findViewById(R.id.news_container);
		mWebView = (WebView) findViewById(R.id.web_view);
		mCommentListView = (CustomExpandableListView) findViewById(R.id.comment_listveiw);
		mCommentText = (EditText) findViewById(R.id.comment_edittext);
		mCommentBtn = (Button) findViewById(R.id.comment_btn);
		mHotCommentLayout = (LinearLayout) findViewById(R.id.hot_comment_layout);
		mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		mReplySbView = (TextView) findViewById(R.id.comment_reply_sb);
		mRequestStateView = (RequestStateView) findViewById(R.id.net_state_view);
		mRequestStateView.setContentViewId(R.id.news_container);
		mAnonymousView = (TextView) this.findViewById(R.id.anonymous_view);
		mExpression = (ImageView) findViewById(R.id.emoji_image);
		mExpressionView = findViewById(R.id.experience_view);
		mExpressionLayout = (LinearLayout) findViewById(R.id.expression_layout);

		// The page calls back through this bridge name to scroll down to the comments.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JsObject(), "newsCommentInterface");
		// Keeps the page from taking focus, so tapping the article does not pull focus from the
		// comment input.
		mWebView.setFocusable(false);
		mWebView.setFocusableInTouchMode(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		mHotCommentLayout.setVisibility(View.GONE);
		mAdapter = new CommentAdapter(this);
		// Adding the footer before setAdapter and then removing it lets later addFooterView calls
		// work, since older ListView versions accept footers only when the adapter is wrapped at
		// setAdapter time.
		mCommentListView.addFooterView(mFooterView);
		mCommentListView.setAdapter(mAdapter);
		mCommentListView.removeFooterView(mFooterView);
		mSmilePicker = new SmilePicker(this, mCommentText);
		mPicker = new SharePicker(this);
	}

	private void initListener() {
		mClickListener = new ClickListener();
		mBack.setOnClickListener(mClickListener);
		mCommentBtn.setOnClickListener(mClickListener);
		mReplySbView.setOnClickListener(mClickListener);
		mShareImage.setOnClickListener(mClickListener);
		mAnonymousView.setOnClickListener(mClickListener);
		mExpression.setOnClickListener(mClickListener);
		mCommentText.setOnFocusChangeListener(new FocusChangeLinstner());
		mAdapter.setOnGourpClickListener(new GroupClickListener());
		mAdapter.setOnChildClickListener(new ChildClickListener());
		mAdapter.setOnDeleteCommentListener(new DeleteCommentListener());
		mSmilePicker.setOnDismissListener(new DismissListener());
		mRequestStateView.setOnRetryListener(new RetryListener());
		mWebView.setWebViewClient(new WebClient());
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mNewsContainer.setOnTouchListener(new TouchListener());
	}

	/**
	 * Focus on the comment input shows the emoji row and losing focus hides it; dispatchTouchEvent
	 * relies on this visibility.
	 */
	private class FocusChangeLinstner implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View view, boolean focus) {
			if (focus) {
				mExpressionLayout.setVisibility(View.VISIBLE);
			} else {
				mExpressionLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads more only on ACTION_UP at the exact bottom: with a 3000 px child and an 1800 px
	 * container, scrollY must equal 1200, no query may be running, and the adapter must show fewer
	 * groups than the total. Returns false so the ScrollView still scrolls.
	 */
	private class TouchListener implements View.OnTouchListener {
		private int mLastY = 0;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			mLastY = mNewsContainer.getScrollY();
			if (event.getAction() == MotionEvent.ACTION_UP && mLastY
					== (mNewsContainer.getChildAt(0).getHeight() - mNewsContainer.getHeight())
													  && !mIsQuery
					&& mDataTotalCount > mAdapter.getGroupCount()) {
				loadMoreNewsData();
			}
			return false;
		}

	}

	private class RetryListener implements RequestStateView.OnRetryListener {

		@Override
		public void onClick() {
			// Reloads from page 1 and shows the loading state again.
			queryNewsComment(false);
		}
	}

	private class DismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			mExpressionView.setVisibility(View.GONE);

		}
	}

	private class DeleteCommentListener implements CommentAdapter.OnDeleteCommentListener {

		@Override
		public void onDelete(String commentId) {
			removeComment(commentId);
		}
	}

	/**
	 * Loads only the article; comments are requested from onPageFinished once the page has loaded.
	 */
	private void queryData() {
		mWebView.setVisibility(View.GONE);
		mWebView.clearView();
		mWebView.loadUrl(UrlFactory.getArticleContentUrl(mDetail.id));
		mWebView.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the footer on every outcome, then replaces or appends the list and advances mPage.
	 * E.g. a total of 45 in pages of 20: after the first page mPage is 2 and 20 < 45 allows more,
	 * and after the third, 45 groups stop further loads. Every group is expanded so replies show.
	 */
	private void handleCommentEvent(Boolean isMoreData, CommentReply.CommentList newsCommentList) {
		this.mCommentListView.removeFooterView(mFooterView);
		if (newsCommentList != null) {
			this.mDataTotalCount = newsCommentList.count;
			mHotCommentLayout.setVisibility(newsCommentList.count == 0 ? View.GONE : View.VISIBLE);
			mPage++;
			if (isMoreData) {
				// Appending needs the list stored by an earlier first-page load.
				mCommentDataList.addAll(newsCommentList.data);
			} else {
				mCommentDataList = newsCommentList.data;
			}
			mAdapter.refreshData(mCommentDataList);
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				mCommentListView.expandGroup(i);
			}
			mCommentListView.setSelectedGroup(0);
			mRequestStateView.showSuccessfulStatus();
		} else {
			mRequestStateView.showFailedStatus();
		}
		if (mIsAddContent) {
			// Posted so the scroll runs after the refreshed list has been laid out and the
			// header's top is current.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mNewsContainer.scrollTo(0, mHotCommentLayout.getTop());
					mIsAddContent = false;

				}
			});
		}

	}

	/**
	 * Success resets the input and reply target, reloads page 1 without the loading overlay so the
	 * old list stays visible, and clears the retry flag so the next comment gets a new id.
	 */
	private void handlerAddNewsComment() {
		mCommentBtn.setEnabled(true);
		mCommentText.setText("");
		mCommentText.clearFocus();
		this.clearReplySb();
		SoftKeyboardUtils.hideSystemKeyBoard(this, mCommentText);
		mIsAddContent = true;
		queryNewsComment(true);
		mIsRetry = false;
	}

	/**
	 * A null code means no response; code 99 gets the illegal-keywords message and any other code
	 * the generic failure. Each case marks the next send as a retry.
	 */
	private void handlerAddCommentFailed(Object resultCode) {
		this.mCommentBtn.setEnabled(true);
		if (resultCode == null) {
			ToastUtils.showToast(this, R.string.add_comment_failed);
		} else if ((Integer) resultCode == 99) {
			ToastUtils.showToast(this, R.string.illegal_keywords);
		} else {
			ToastUtils.showToast(this, R.string.add_comment_failed);
		}
		this.mIsRetry = true;
	}

	/**
	 * Resets paging before the query thread starts; a refresh skips the loading overlay. The
	 * thread sets mIsQuery itself once it runs.
	 */
	private void queryNewsComment(boolean isRefrsh) {
		this.mPage = 1;
		this.mDataTotalCount = 0;
		this.mIsQuery = false;
		Thread thread = new Thread(new QueryArticleCommentRunnable(false));
		thread.start();
		if (!isRefrsh) {
			this.mRequestStateView.showRequestStatus();
		}
	}

	/**
	 * mIsQuery is set before the thread starts so a second ACTION_UP cannot start a duplicate
	 * request; the footer serves as the loading indicator.
	 */
	private void loadMoreNewsData() {
		mIsQuery = true;
		Thread thread = new Thread(new QueryArticleCommentRunnable(true));
		thread.start();
		mCommentListView.addFooterView(mFooterView);
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.back_image:
					SoftKeyboardUtils.hideSystemKeyBoard(DiscoveryDetailActivity.this, mCommentText);
					finish();
					break;
				case R.id.share_image:
					mPicker.setNewsData(mDetail);
					mPicker.showAtLocation(view, Gravity.CENTER, 0, 0);
					break;
				case R.id.comment_reply_sb:
					clearReplySb();
					break;
				case R.id.comment_btn:
					addComment();
					break;
				case R.id.emoji_image:
					mSmilePicker.showAtLocation(mCommentText, Gravity.BOTTOM, 0, 0);
					SoftKeyboardUtils.hideSystemKeyBoard(DiscoveryDetailActivity.this, mCommentText);
					mExpressionView.setVisibility(View.VISIBLE);
					break;
				case R.id.anonymous_view:
					swichAnonymous();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Checks network, empty text and emoji content in that order, then requires a stored account
	 * and password, otherwise opening the login screen. Id trace: first send makes a new UUID with
	 * retry false; after a failure mIsRetry is true; resending the same text keeps the UUID with
	 * retry true; changed text gets a new UUID with retry false.
	 */
	private void addComment() {
		if (!NetworkUtils.isConnectivityActive(this)) {
			ToastUtils.showToast(this, R.string.network_is_disconnected);
		} else {
			String commentContent = mCommentText.getText().toString();
			if (StringUtils.isNullOrEmpty(commentContent)) {
				ToastUtils.showToast(this, R.string.comment_content_null);
			} else if (StringUtils.isIncludeExpression(commentContent)) {
				ToastUtils.showToast(this, R.string.include_expression);
			} else {
				String userAccount = PreferenceUtils.getString(this, "login", "account", null);
				String userPassword = PreferenceUtils.getString(this, "login", "password",
						null);
				if (!StringUtils.isNullOrEmpty(userAccount) && !StringUtils.isNullOrEmpty(userPassword)) {
					AddingCommentParams params = new AddingCommentParams();
					params.setArticleId(mDetail.id);
					params.setContent(mCommentText.getText().toString());
					if (mReplyStuId != null) {
						params.setReplyUserId(mReplyStuId);
					}
					if (mCommentId != null) {
						params.setCommentId(mCommentId);
					}
					// A fresh send, or one with no id yet, always gets a new UUID.
					if (StringUtils.isNullOrEmpty(mUuid) || !mIsRetry) {
						mIsRetry = false;
						mUuid = UUID.randomUUID().toString();
					}
					// a changed text after a failure is sent as a new comment
					if (mIsRetry && !commentContent.equals(mFailedConment)) {
						mIsRetry = false;
						mUuid = UUID.randomUUID().toString();
					}
					params.setRetry(mIsRetry);
					params.setUniqueId(mUuid);
					params.setAnonym(mAnonymous);
					mFailedConment = commentContent;
					// Stays disabled until the handler reports success or failure, so a second
					// send cannot start meanwhile.
					mCommentBtn.setEnabled(false);
					Thread thread = new Thread(new AddCommentRunnable(params));
					thread.start();
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Also resets the anonymous toggle, so each new reply or dismissal starts as a named comment.
	 */
	private void clearReplySb() {
		mAnonymousView.setSelected(false);
		mAnonymous = false;
		mReplySbView.setVisibility(View.GONE);
		mReplyStuId = null;
		mCommentId = null;
	}

	private void removeComment(String commentId) {
		Thread thread = new Thread(new RemoveTopicCommentRunnable(commentId));
		thread.start();
	}

	/**
	 * Only a successful delete reloads the list, quietly from page 1.
	 */
	private void handlerSuccessRemoveComment(boolean success) {
		if (success) {
			ToastUtils.showToast(this, R.string.remove_comment_success);
			queryNewsComment(true);
		} else {
			ToastUtils.showToast(this, R.string.remove_comment_failed);
		}

	}

	/**
	 * Each time a page load finishes, the comments are queried from page 1 with the loading
	 * overlay shown.
	 */
	private class WebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			queryNewsComment(false);
		}
	}

	/**
	 * Sets the reply target to the tapped comment's author and id. After the delay it scrolls so
	 * the item's bottom meets the input bar's top: an item at 900 with height 200 and a bar at
	 * 1000 scrolls by 100.
	 */
	private class GroupClickListener implements CommentAdapter.OnGourpClickListener {

		@Override
		public void onClick(final CommentReply.Comment commentData, View view) {
			mReplyStuId = commentData.userId;
			mCommentId = commentData.id;
			mReplySbView.setText(getString(R.string.reply_sb, commentData.nickName));
			mReplySbView.setVisibility(View.VISIBLE);
			SoftKeyboardUtils.ShowKeyboard(DiscoveryDetailActivity.this, mCommentText);
			final Rect itemRect = new Rect();
			view.getGlobalVisibleRect(itemRect);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					Rect rect = new Rect();
					mCommentLayout.getGlobalVisibleRect(rect);
					int scorllYDistence = itemRect.top + itemRect.height() - rect.top;
					mNewsContainer.smoothScrollBy(0, scorllYDistence);
				}
			}, LONG_SCROLL_DEALLY);
		}
	}

	/**
	 * Same as a group click, for a reply; the item's rect is captured right away and only the bar
	 * is measured after the delay.
	 */
	private class ChildClickListener implements CommentAdapter.OnChildClickListener {

		@Override
		public void onClick(final CommentReply commentReply, final View view) {
			SoftKeyboardUtils.ShowKeyboard(DiscoveryDetailActivity.this, mCommentText);
			mReplyStuId = commentReply.userId;
			mCommentId = commentReply.id;
			mReplySbView.setText(getString(R.string.reply_sb, commentReply.nickName));
			mReplySbView.setVisibility(View.VISIBLE);
			final Rect itemRect = new Rect();
			view.getGlobalVisibleRect(itemRect);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					Rect rect = new Rect();
					mCommentLayout.getGlobalVisibleRect(rect);
					int scorllYDistence = itemRect.top + itemRect.height() - rect.top;
					mNewsContainer.smoothScrollBy(0, scorllYDistence);
				}
			}, LONG_SCROLL_DEALLY);

		}
	}

	/**
	 * Requests page mPage, 20 per page; result code 1 counts as success and sends the comment list
	 * as the message object, anything else sends the matching error code.
	 */
	private class QueryArticleCommentRunnable implements Runnable {

		private boolean mIsMoreData;

		public QueryArticleCommentRunnable(Boolean isMoreData) {
			mIsMoreData = isMoreData;
		}

		@Override
		public void run() {
			// Set again on the worker thread, since queryNewsComment clears it just before
			// starting this runnable.
			mIsQuery = true;
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(DiscoveryDetailActivity.this);
			CommentReply.CommentData newsCommentData = client.queryDiscoveryComment(mDetail.id, mPage, 20);
			Message msg;
			if (newsCommentData != null && newsCommentData.mResultCode == 1) {
				msg = mHandler.obtainMessage(mIsMoreData ? EVENT_MORE_COMMENT_OK
						: EVENT_COMMENT_OK, newsCommentData.mData);
			} else {
				msg = mHandler.obtainMessage(mIsMoreData ? EVENT_MORE_COMMENT_ERROR
						: EVENT_COMMENT_ERROR);
			}
			msg.sendToTarget();
		}
	}

	/**
	 * No response sends the error without an object; a non-1 result code travels as the message
	 * object for handlerAddCommentFailed.
	 */
	private class AddCommentRunnable implements Runnable {

		private AddingCommentParams mParam;

		public AddCommentRunnable(AddingCommentParams param) {
			mParam = param;
		}

		@Override
		public void run() {
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(DiscoveryDetailActivity.this);
			JsonData.StringData result = client.addDiscoveryComment(mParam);
			Message msg;
			if (result == null) {
				msg = mHandler.obtainMessage(EVENT_ADD_COMMENT_ERROR);
			} else if (result.mResultCode != 1) {
				msg = mHandler.obtainMessage(EVENT_ADD_COMMENT_ERROR, result.mResultCode);
			} else {
				msg = mHandler.obtainMessage(EVENT_ADD_COMMENT_OK);
			}
			msg.sendToTarget();
		}
	}

	/**
	 * Null or non-1 results both count as a failed delete; no detail is passed on.
	 */
	private class RemoveTopicCommentRunnable implements Runnable {

		private String mCommentId;

		public RemoveTopicCommentRunnable(String commentId) {
			mCommentId = commentId;
		}

		@Override
		public void run() {
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(DiscoveryDetailActivity.this);
			JsonData.StringData result = client.removeDiscoveryComment(mCommentId);
			Message msg;
			if (result == null || result.mResultCode != 1) {
				msg = mHandler.obtainMessage(EVENT_DELETE_COMMENT_ERROR);
			} else {
				msg = mHandler.obtainMessage(EVENT_DELETE_COMMENT_OK);
			}
			msg.sendToTarget();
		}
	}

	public class JsObject {

		@JavascriptInterface
		public void showComment() {
			// The page calls this on its bridge thread; the view scrolls on the UI thread.
			mNewsContainer.post(new Runnable() {
				@Override
				public void run() {
					// Targets the list top plus one screen height; smoothScrollTo clamps to the
					// maximum scroll, so a target past the end stops at the bottom.
					mNewsContainer.smoothScrollTo(0, mCommentListView.getTop() + DensityUtils.getScreenHeight(DiscoveryDetailActivity.this));
				}
			});

		}

	}

	/**
	 * Download links are handed to ACTION_VIEW so another app opens the URL instead of the
	 * WebView.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	/**
	 * Flips the flag and the view's selected state together so the two stay in step until
	 * clearReplySb resets both.
	 */
	private void swichAnonymous() {
		if (!mAnonymous) {
			mAnonymousView.setSelected(true);
			mAnonymous = true;
		} else {
			mAnonymousView.setSelected(false);
			mAnonymous = false;
		}
	}
	
	private void UpdateNewsHitCount() {
		Thread thread = new Thread(new UpdateNewsHitCountRunnable());
		thread.start();

	}
	
	private class UpdateNewsHitCountRunnable implements Runnable {

		@Override
		public void run() {
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(DiscoveryDetailActivity.this);
			client.updateDiscoveryHits(mDetail.id);
		}
	}
}
