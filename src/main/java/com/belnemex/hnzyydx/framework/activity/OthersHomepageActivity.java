/*
 * Displays another user's profile, whose id arrives in the launching intent under KEY_USER_ID.
 * onCreate builds the views and starts a background thread that fetches the user detail with a
 * blocking call. That thread posts an OK or error message to CustomHandler on the main thread. On
 * success the detail is kept in mUserDetail, the text fields and head image are filled, and the
 * content is shown. On failure the state view shows its failed state, and its retry runs the same
 * query again.
 */
package com.belnemex.hnzyydx.framework.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.UserDetail;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.utils.DensityUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.widget.CircleImageView;
import com.belnemex.hnzyydx.common.widget.RequestStateView;
import com.belnemex.hnzyydx.framework.ImageDownloader;

import java.lang.ref.WeakReference;

public class OthersHomepageActivity extends Activity{
	private TextView mNickname;  // 昵称
	private CircleImageView mHeadImage; //头像
	private TextView mSignature; //个性签名
	private TextView mSex; //性别
	private TextView mName; //实名
	private TextView mSchool; //学校
	private TextView mDepartment; //院系
	private TextView mAdmissionYear; //入学年份
	private TextView mTelephone;
	private TextView mEmail; //邮箱
	private TextView mQQ; //QQ号码
	private ImageView mBackView; //返回图标
	private RequestStateView mRequestStateView;
	private LinearLayout mPhoneLayout;
	private ClickListener mListener;
	private UserDetail mUserDetail;
	private String mUserId;
	/**
	 * Intent extra key that callers must set; onCreate reads it through getExtras, so the extras
	 * bundle must be present.
	 */
	public static final String KEY_USER_ID = "userid";
	
	/**
	 * Codes posted by queryClassmateDetail; the handler forwards only what values up to
	 * EVENT_OTHER_HOMEPAGE_OK.
	 */
	private final int EVENT_OTHER_HOMEPAGE_ERROR = 1;
	private final int EVENT_OTHER_HOMEPAGE_OK = 2;
	
	private CustomHandler mHandler;
	
	/**
	 * Created during construction on the main thread, so the handler brings messages from the
	 * query thread onto the UI thread.
	 */
	public OthersHomepageActivity(){
		mHandler = new CustomHandler(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserId = getIntent().getExtras().getString(OthersHomepageActivity.KEY_USER_ID);
		initView();
		initListener();
		startQueryClassmate();
	}
	
	private void initView(){
		setContentView(R.layout.activity_others_home_page);
		mHeadImage = (CircleImageView) findViewById(R.id.head_iamge);
		mNickname = (TextView) findViewById(R.id.tv_nickname);
		mSignature = (TextView) findViewById(R.id.tv_signatrue);
		mSex = (TextView) findViewById(R.id.tv_sex);
		mName = (TextView) findViewById(R.id.tv_name);
		mSchool = (TextView) findViewById(R.id.tv_shcool);
		mDepartment = (TextView) findViewById(R.id.tv_departments);
		mAdmissionYear = (TextView) findViewById(R.id.tv_grade);
		mTelephone = (TextView) findViewById(R.id.tv_telephone);
		mEmail = (TextView) findViewById(R.id.tv_email);
		mQQ = (TextView) findViewById(R.id.tv_qqumber);
		mBackView = (ImageView) findViewById(R.id.back_image);
		mRequestStateView = (RequestStateView) findViewById(R.id.net_state_view);
		mRequestStateView.setContentViewId(R.id.scrollviw_layout);
		mPhoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
	} 
	
	private void initListener(){
		mListener = new ClickListener();
		mBackView.setOnClickListener(mListener);
		mRequestStateView.setOnRetryListener(new RetryListener());
	}
	
	/**
	 * Starts a new query thread on every call, both at creation and on retry, then switches the
	 * view to its request state.
	 */
	private void startQueryClassmate(){
		Thread contactsThread = new Thread(new ClassmateRunnable());
		contactsThread.start();
		mRequestStateView.showRequestStatus();
	}
	
	private class ClickListener implements View.OnClickListener{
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
	
	/**
	 * Runs on the query thread. Success needs a non-null result, code 1 and non-null mData, and
	 * then the detail is sent as obj. Every other case sends a bare error message.
	 */
	private void queryClassmateDetail(){
		ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(this);
		UserDetail.UserDetailData result = client.queryUserDetail(mUserId);
		Message msg;
		if(result != null && result.mResultCode == 1 && result.mData != null){
			msg = mHandler.obtainMessage(EVENT_OTHER_HOMEPAGE_OK, result.mData);
		}else{
			msg = mHandler.obtainMessage(EVENT_OTHER_HOMEPAGE_ERROR);
		}
		msg.sendToTarget();
	}
	
	/**
	 * Null string fields show as empty text. Sex "1" shows sex_choice[1] and "2" shows
	 * sex_choice[0]; a null, empty or any other value shows nothing. The phone row is visible only
	 * when getLegalString of viewPhonePermissions equals "1". mUserDetail must already be set.
	 */
	private void fillData(){
		mNickname.setText(stringNulltoEmtpy(mUserDetail.nickName));
		mSignature.setText(stringNulltoEmtpy(mUserDetail.description));
		String sex[] = getResources().getStringArray(R.array.sex_choice);
		if(StringUtils.isNullOrEmpty(mUserDetail.sex)){
			mSex.setText("");
		}else if(mUserDetail.sex.equals("1")){
			mSex.setText(sex[1]);
		}else if(mUserDetail.sex.equals("2")){
			mSex.setText(sex[0]);
		}else{
			mSex.setText("");
		}
		mName.setText(stringNulltoEmtpy(mUserDetail.name));
		mSchool.setText(stringNulltoEmtpy(mUserDetail.schoolName));
		mDepartment.setText(stringNulltoEmtpy(mUserDetail.facultiesName));
		mAdmissionYear.setText(stringNulltoEmtpy(mUserDetail.enterYear));
		mTelephone.setText(stringNulltoEmtpy(mUserDetail.phone));
		mEmail.setText(stringNulltoEmtpy(mUserDetail.email));
		mQQ.setText(stringNulltoEmtpy(mUserDetail.qq));
		mPhoneLayout.setVisibility(StringUtils.getLegalString(
				mUserDetail.viewPhonePermissions).equals("1") ? View.VISIBLE : View.GONE);
		fillHeadImage();
	}
	
	/**
	 * Requests the avatar at the measured size of the head view. A bitmap returned right away is
	 * set here; DownLoadListener sets the bitmap on success or the default head drawable on
	 * failure.
	 */
	private void fillHeadImage(){
		ImageDownloader downLoadHead = new ImageDownloader(this, 
				ImageDownloader.ImageType.HEAD, DensityUtils.getMeasurWidth(mHeadImage), DensityUtils.getMeasurHeigt(mHeadImage));
		downLoadHead.setOnDownloadListener(new DownLoadListener());
		Bitmap bitmap = downLoadHead.downloadImage(mUserDetail.logoPath);
		if (bitmap != null) {
			mHeadImage.setImageBitmap(bitmap);
		} 
	}
	
	/**
	 * Returns the string itself, or "" for null, so setText never receives null.
	 */
	private String stringNulltoEmtpy(String string){
		if(string == null){
			return "";
		}else{
			return string;
		}
	}
	
	private class DownLoadListener implements ImageDownloader.onDownloadListener{

		@Override
		public void onSuccess(Bitmap bitmap) {
			mHeadImage.setImageBitmap(bitmap);
		}

		@Override
		public void onFailed() {
			mHeadImage.setImageResource(R.drawable.ic_default_head);
		}
	}
	
	/**
	 * Holds the activity weakly, so a message that arrives after the activity is collected is
	 * dropped.
	 */
	private static class CustomHandler extends Handler{
		private WeakReference<OthersHomepageActivity> mactivityRef;
		public CustomHandler(OthersHomepageActivity activity){
			mactivityRef = new WeakReference<OthersHomepageActivity>(activity);
		}
		
		public void handleMessage(Message msg) {
			OthersHomepageActivity activity = mactivityRef.get();
			if(activity != null && msg.what <= activity.EVENT_OTHER_HOMEPAGE_OK){
				activity.handleQueryClassmate(msg);
			}
		}
	}
	
	/**
	 * mUserDetail is assigned before fillData, which reads every field from it.
	 */
	private void handleQueryClassmate(Message msg){
		if(msg.what == EVENT_OTHER_HOMEPAGE_OK){
			mUserDetail = (UserDetail) msg.obj;
			fillData();
			mRequestStateView.showSuccessfulStatus();
		}else if(msg.what == EVENT_OTHER_HOMEPAGE_ERROR){
			mRequestStateView.showFailedStatus();
		}
	}
	
	/**
	 * Retry runs the whole query again, including the request state.
	 */
	private class RetryListener implements RequestStateView.OnRetryListener{
		@Override
		public void onClick() {
			startQueryClassmate();
		}
	}
	
	private class ClassmateRunnable implements Runnable{
		@Override
		public void run() {
			queryClassmateDetail();
		}
	}
}
