/*
 * Runs the home screen: a slide-out personal menu, a pager of module entries and a pager of
 * advertisements. onCreate builds the views, attaches the listeners, registers for the login
 * broadcast, starts a background update check, follows any launcher shortcut code and starts the
 * advertisement query; onStart refreshes unread markers and the login display. Each network call
 * runs on its own plain Thread and posts a Message to CustomHandler, which calls the matching
 * handle method on the main thread. Entry actions that need a login start LoginActivity for a
 * result, and onActivityResult reruns the same action after an OK result. A new head image comes
 * either from camera then crop, or from the photo picker, and is then uploaded; the temporary file
 * paths are kept in fields that survive recreation.
 */
package com.belnemex.hnzyydx.framework.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.hnzyydx.CustomApplication;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.advertisement.activity.AdvertisementContainer;
import com.belnemex.hnzyydx.common.dialog.CustomerAlterDialog;
import com.belnemex.hnzyydx.common.dialog.SelectHeadImageDialog;
import com.belnemex.hnzyydx.common.dialog.SelectHeadImageDialog.OnLocalPitureListener;
import com.belnemex.hnzyydx.common.dialog.SelectHeadImageDialog.OnTakePictureListener;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.AdviertisementDetail;
import com.belnemex.hnzyydx.common.http.data.AdviertisementDetail.AdviertisementList;
import com.belnemex.hnzyydx.common.http.data.AdviertisementDetail.AdviertisementListData;
import com.belnemex.hnzyydx.common.http.data.ApplicationDetail;
import com.belnemex.hnzyydx.common.http.data.ApplicationDetail.ApplicationData;
import com.belnemex.hnzyydx.common.http.data.JsonData.StringData;
import com.belnemex.hnzyydx.common.http.data.LoginResultDetail;
import com.belnemex.hnzyydx.common.http.data.UnreadCount;
import com.belnemex.hnzyydx.common.http.data.UnreadCount.UnreadCountData;
import com.belnemex.hnzyydx.common.http.data.UploadInformation.UploadInformationData;
import com.belnemex.hnzyydx.common.http.data.UserDetail;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.http.params.UpdatingPersonalInfoParams;
import com.belnemex.hnzyydx.common.utils.ApplicationUtils;
import com.belnemex.hnzyydx.common.utils.DensityUtils;
import com.belnemex.hnzyydx.common.utils.FilePathManager;
import com.belnemex.hnzyydx.common.utils.FileUtils;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.common.utils.ImageLoader;
import com.belnemex.hnzyydx.common.utils.IntentChecker;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;
import com.belnemex.hnzyydx.common.utils.SdCardUtils;
import com.belnemex.hnzyydx.common.utils.ShortCutUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.common.utils.UserInfomationManager;
import com.belnemex.hnzyydx.common.widget.CircleImageView;
import com.belnemex.hnzyydx.common.widget.CustomViewPager;
import com.belnemex.hnzyydx.common.widget.SliderHodler;
import com.belnemex.hnzyydx.framework.ImageDownloader;
import com.belnemex.hnzyydx.framework.ImageDownloader.ImageType;
import com.belnemex.hnzyydx.framework.ImageDownloader.onDownloadListener;
import com.belnemex.hnzyydx.framework.dialog.UpdateDialog;
import com.belnemex.hnzyydx.framework.updater.ApplicationDownloader;
import com.belnemex.hnzyydx.news.activity.NewsActivity;
import com.belnemex.hnzyydx.photoselector.crop.CropImage;
import com.belnemex.hnzyydx.photoselector.model.PhotoModel;
import com.belnemex.hnzyydx.photoselector.ui.PhotoSelectorActivity;
import com.belnemex.hnzyydx.profile.activity.SchoolProfileActivity;
import com.belnemex.hnzyydx.schoolbbs.activity.SchoolBBSActivity;
import com.belnemex.hnzyydx.schooldiscovery.activity.SchoolDiscoveryActivity;
import com.belnemex.hnzyydx.yx.activity.OrientationActivity;
import com.belnemex.hnzyydx.yx.activity.TeacherMissionActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity{
	
	/**
	 * Intent extra read by handlerShortCut and written by ConfirmListener into shortcut intents;
	 * its value is one of the CODE_ constants below, and a missing extra reads as 0, which opens
	 * nothing.
	 */
	public static final String KEY_LAUCHER_CODE = "laucherCode";
	public static final int CODE_SCHOOL_NEWS = 1;
	public static final int CODE_WELCOME = 2;
	public static final int CODE_SHCOOL_DISCOVERY = 3;
	public static final int CODE_SHCOOL_BBS = 4;
	
	/**
	 * Compared against LoginResultDetail.userType; only student accounts get signature editing,
	 * the personal info entry, head changes and the required-info check.
	 */
	private final String STUDENT_USER_TYPE = "s";
	private final String TEACHER_USER_TYPE = "t";
	
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on RESULT_OK, and for a
	 * login requested on behalf of an action it reruns that action, while codes with no branch
	 * there, such as REQUEST_LOGIN, do nothing on return.
	 */
	private final int REQUEST_LOGIN = 0;
	private final int REQUEST_PERSONALINFO = 1;
	private final int REQUEST_PHOTO = 2;
	private final int REQUEST_CAMERA = 3;
	private final int REQUEST_CROP = 4;
	private final int REQUEST_START_PERSONALINFO = 5;
	private final int REQUEST_SIGNATUREMODIFIY = 6;
	private final int REQUEST_START_SIGNATUREMODIFIY = 7;
	private final int REQUEST_START_ORIENTATION = 8;
	
	/**
	 * Message.what values posted by the worker runnables and dispatched in
	 * CustomHandler.handleMessage; each must stay distinct from the others.
	 */
	private final int EVENT_UPDATE_OK = 1;
	private final int EVENT_UPDATE_ERROR = 2;
	private final int EVENT_HEAD_OK = 5;
	private final int EVENT_HEAD_ERROR = 6;
	private final int EVENT_NEW_MSG_OK = 7;
	private final int EVENT_NEW_MSG_ERROR = 8;
	private final int EVENT_QUERY_INFO_OK = 9;
	private final int EVENT_QUERY_INFO_ERROR = 10;
	private final int EVENT_DOWNLOAD_AD = 14;
	
	public static final String KEY_LOGININFO = "loginInfo";
	/**
	 * Extra key for the nickname passed to SignatureModificationActivity.
	 */
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_SIGNATRUE = "signature";
	
	private RelativeLayout mHeadLayout;
	private CircleImageView mHeadview;
	private ImageView mNewTipImage;
	private TextView mNickNameView;
	private TextView mSignatrueView;
	
	private RelativeLayout mSchoolNewsLayout;
	private LinearLayout mOrientationLayout;
	private RelativeLayout mSchoolDiscoveryLayout;
	private RelativeLayout mSchoolBBSLayout;
	private LinearLayout mProfileLayout;
	
	private TextView mPersonalInfoView;
	private TextView mAboutAppView;
	private RelativeLayout mAppUpdateView;
	private ImageView mUpdateRemind;
	private TextView mAppExitView;
	private LinearLayout mHomePageView;
	private LinearLayout mNickLayout;
	private Button mLoginButton;
	private TextView mVersionView;
	private ProgressBar mUpdateProgress;
	private CircleImageView mPersonalHeadView;
	private ImageView mNewsTip;
	private ImageView mTopicTip;
	private ImageView mArticleTip;
	
	private ImageView mMoreImage;
	
	private CustomViewPager mViewPager;
	private CustomViewPager mModuleViewPager;
	/**
	 * Pages of the advertisement pager; fillViewPager fills it with one built-in page, and
	 * handleAdvertisement swaps in new pages once the server list arrives.
	 */
	private List<View> mAdviewList;
	private CustomViewPager.CustomerViewPagerAdapter mPagerAdapter;	
	
	private View mModuleView01;
		
	/**
	 * Slide-out menu holder; while its mIsOpen flag is set, most entry taps only close the menu
	 * instead of opening a screen.
	 */
	private SliderHodler mSliderHodler;
	
	private UpdateDialog mUpdateDialog;
	/**
	 * The newer version found by the last check, kept so DowloadListner can download it when the
	 * user confirms the update dialog.
	 */
	private ApplicationDetail mApplicationDetail;
	/**
	 * Created with the activity so worker threads can post to it at once; it is bound to the
	 * looper of the thread that constructs the activity, which is the main thread, so handle
	 * methods can touch views.
	 */
	private CustomHandler mHandler = new CustomHandler(this);
	private LoginReceiver mReceiver;
	private SelectHeadImageDialog mHeadImageDialog;
	/**
	 * Camera output file set in takePhoto and read back on REQUEST_CAMERA.
	 */
	private String mTempPhotoPath;
	/**
	 * Crop output file set in cropPhoto and uploaded on REQUEST_CROP.
	 */
	private String mTempHeadPath;
	/**
	 * True only for a check the user started from the menu; only then does an "already newest"
	 * result show a toast.
	 */
	private boolean mIsManual = false;
	/**
	 * Time of the last counted back press, for the two-second double-press exit; it starts at 0,
	 * so the first press always shows the tip.
	 */
	private long mFirstClickTime;
	/**
	 * Chooses imageUrl1, imageUrl2 or imageUrl3 for each ad; it is set by getImageType when the ad
	 * list arrives.
	 */
	private int mImageSizeType = 1;
	private List<AdviertisementDetail> mAdList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initListener attaches to views and dialogs that initView creates, and
		// startUpdateThread reads the progress bar that initView finds.
		initView();
		initListener();
		registerReceiver();
		// Automatic check, so an up-to-date result stays silent.
		startUpdateThread(false);
		handlerShortCut();
		startQueryAd();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to this screen, so unread markers and the nickname, signature and
		// head reflect changes made in other screens.
		if (isLogined() == true) {
			queryNewMessageNumber();
			initLoginStatus();
		}
		// Closes the menu without animation so the screen always comes back showing the home page.
		mSliderHodler.closeMenuImmediately();
	}
	
	// The camera or the crop may be in front while this screen is remade; their output paths stay.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempPhotoPath", mTempPhotoPath);
		outState.putString("tempHeadPath", mTempHeadPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A path that was null when saved comes back null.
		mTempPhotoPath = savedInstanceState.getString("tempPhotoPath");
		mTempHeadPath = savedInstanceState.getString("tempHeadPath");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so backing out of a login leaves the requested screen
		// unopened.
		if (resultCode == Activity.RESULT_OK) {
			// The login started for personal info succeeded; calling the start method again now
			// passes its login check and opens the screen.
			if (requestCode == REQUEST_PERSONALINFO) {
				startPersonalInformationActivity();
			} else if (requestCode == REQUEST_SIGNATUREMODIFIY) {
				startSignatureModificationActivity();
			} else if (requestCode == REQUEST_START_ORIENTATION) {
				startOrientationActivity();
			} else if (requestCode == REQUEST_CAMERA) {
				// The camera wrote to mTempPhotoPath, given as EXTRA_OUTPUT in takePhoto; the
				// photo goes to the crop step rather than straight to upload.
				Uri uri = Uri.fromFile(new File(mTempPhotoPath));
				cropPhoto(uri);
			} else if (requestCode == REQUEST_PHOTO) {
				// The picker was started for a single image with cropping requested, so only the
				// first entry is used and its path is uploaded as is.
				@SuppressWarnings("unchecked")
				List<PhotoModel> photoList = (List<PhotoModel>) data.getSerializableExtra("photos");
				if (photoList != null && photoList.size() > 0) {
					PhotoModel headData = photoList.get(0);
					startUpload(headData.getOriginalPath());
				}
			} else if (requestCode == REQUEST_CROP) {
				startUpload(mTempHeadPath);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only ACTION_DOWN of back is consumed; returning true there keeps the default handling
		// from finishing on the first press. Example: presses at 10000 and 11500 ms differ by
		// 1500, which is within 2000, so the activity finishes; presses at 10000 and 12500 ms
		// differ by 2500, so the tip shows again and the time resets.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - mFirstClickTime > 2000l) {
					mFirstClickTime = currentTime;
					Toast.makeText(this, R.string.tip_exist_application, Toast.LENGTH_SHORT).show();
				} else {
					MainActivity.this.finish();
				}
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing both dialogs keeps their windows from staying attached to the finished
		// activity.
		if (mUpdateDialog != null){
			mUpdateDialog.dismiss();
		}
		if (mHeadImageDialog != null) {
			mHeadImageDialog.dismiss();
		}
		// Pairs with registerReceiver in onCreate; mReceiver is cleared so a second call does
		// nothing.
		unregisterReceiver();
	}

	private void initView() {
		setContentView(R.layout.activity_main);
		mHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
		mHeadview = (CircleImageView) findViewById(R.id.head_image);
		mNewTipImage = (ImageView) findViewById(R.id.new_message_tip);
		mSliderHodler = (SliderHodler) findViewById(R.id.sliderholder_view);
		mHomePageView = (LinearLayout) findViewById(R.id.homepage_view);
		mNickLayout = (LinearLayout) findViewById(R.id.nickename_layout);
		mViewPager = (CustomViewPager) findViewById(R.id.avertisement_area);
		mPersonalHeadView = (CircleImageView) findViewById(R.id.personal_head_image);
		mNickNameView = (TextView) findViewById(R.id.nickename_text);
		mSignatrueView = (TextView) findViewById(R.id.signature_text);
		mPersonalInfoView = (TextView) findViewById(R.id.personal_information_view);
		mAboutAppView = (TextView) findViewById(R.id.about_app_view);
		mAppUpdateView = (RelativeLayout) findViewById(R.id.app_update_view);
		mUpdateRemind = (ImageView) findViewById(R.id.update_remind);
		mAppExitView = (TextView) findViewById(R.id.exit_view);
		mVersionView = (TextView) findViewById(R.id.version_info_text);
		mLoginButton = (Button) findViewById(R.id.login_btn);
		mUpdateProgress = (ProgressBar) findViewById(R.id.update_progress);
		
		initModuleView();
		// The dialogs are made here so initListener can attach their callbacks.
		mUpdateDialog = new UpdateDialog(this);
		mHeadImageDialog = new SelectHeadImageDialog(this);
		mVersionView.setText(getString(R.string.cureent_version, ApplicationUtils.getVersionName(this, getPackageName())));
		// These stay hidden until an update check or a login shows them.
		mUpdateRemind.setVisibility(View.GONE);
		mNewTipImage.setVisibility(View.GONE);
		mAppExitView.setVisibility(View.GONE);
		// Starts empty so the list is never null before the server answer arrives.
		mAdList = new ArrayList<AdviertisementDetail>();
		fillViewPager();
	}
	
	private void initModuleView() {
		// The module page is inflated on its own and its views are found inside it, not in the
		// activity layout, because it becomes a page of mModuleViewPager.
		mModuleView01 = LayoutInflater.from(this).inflate(R.layout.view_module_01, null);
		mModuleViewPager = (CustomViewPager) findViewById(R.id.app_viewpager);
		mSchoolNewsLayout = (RelativeLayout)mModuleView01.findViewById(R.id.school_news_layout);
		mNewsTip = (ImageView) mModuleView01.findViewById(R.id.new_news_tip);
		mOrientationLayout = (LinearLayout) mModuleView01.findViewById(R.id.orientation_layout);
		mSchoolDiscoveryLayout = (RelativeLayout) mModuleView01.findViewById(R.id.school_discovry_layout);
		mArticleTip = (ImageView) mModuleView01.findViewById(R.id.new_discovery_tip);
		mSchoolBBSLayout = (RelativeLayout) mModuleView01.findViewById(R.id.school_bbs_layout);
		mTopicTip = (ImageView) mModuleView01.findViewById(R.id.new_topic_tip);
		mProfileLayout = (LinearLayout) mModuleView01.findViewById(R.id.profile_layout);
		mMoreImage = (ImageView) mModuleView01.findViewById(R.id.more_iamge);
	}
	
	/**
	 * Builds the built-in ad page, whose tap opens the discovery screen, then puts the module page
	 * into the second pager.
	 */
	private void fillViewPager(){
		mAdviewList = new ArrayList<View>();
		View view = LayoutInflater.from(this).inflate(R.layout.view_advertisement, null);
		ImageView adImageView = (ImageView) view.findViewById(R.id.ad_image);
		adImageView.setImageResource(R.drawable.ic_advertisement01);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startDiscoveryActivity();
			}
		});
		mAdviewList.add(view);
		mPagerAdapter = new CustomViewPager.CustomerViewPagerAdapter(mAdviewList);
		mViewPager.setAdapter(mPagerAdapter);
		
		List<View> moduleViews = new ArrayList<View>();
		moduleViews.add(mModuleView01);
		mModuleViewPager.setAdapter(new CustomViewPager.CustomerViewPagerAdapter(moduleViews));
		// The module pager is registered with the slider through addIgnoredView;
		// handleAdvertisement does the same for the ad pager once ads arrive.
		mSliderHodler.addIgnoredView(mModuleViewPager);
		
		// A tap on empty space of the module page closes an open menu.
		mModuleView01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSliderHodler.mIsOpen) {
					mSliderHodler.closeMenu();
				}
			}
		});
	}
	
	private void initListener(){
		// One shared click listener dispatches on view id; see ClickListener.
		ClickListener listener = new ClickListener();
		LongClickListener longClickListener = new LongClickListener();
		mHeadLayout.setOnClickListener(listener);
		mSchoolNewsLayout.setOnClickListener(listener);
		mOrientationLayout.setOnClickListener(listener);
		mSchoolDiscoveryLayout.setOnClickListener(listener);
		mSchoolBBSLayout.setOnClickListener(listener);
		mProfileLayout.setOnClickListener(listener);
		mPersonalInfoView.setOnClickListener(listener);
		mPersonalHeadView.setOnClickListener(listener);
		mAboutAppView.setOnClickListener(listener);
		mAppUpdateView.setOnClickListener(listener);
		mAppExitView.setOnClickListener(listener);
		mHomePageView.setOnClickListener(listener);
		mLoginButton.setOnClickListener(listener);
		mMoreImage.setOnClickListener(listener);
		
		// Long press on the four module entries offers a home-screen shortcut; the profile entry
		// gets none.
		mOrientationLayout.setOnLongClickListener(longClickListener);
		mSchoolNewsLayout.setOnLongClickListener(longClickListener);
		mSchoolDiscoveryLayout.setOnLongClickListener(longClickListener);
		mSchoolBBSLayout.setOnLongClickListener(longClickListener);
		
		mHeadImageDialog.setOnTakePictureClickListener(new TakePictureListener());
		mHeadImageDialog.setOnLocalPitureClickListener(new LocalPictureListener());
		mUpdateDialog.setOnConfirmClikListener(new DowloadListner());
	}
	
	private void registerReceiver() {
		if (mReceiver == null) {
			mReceiver = new LoginReceiver();
		}
		// The action string must match the one the login broadcast uses; the receiver is
		// registered at runtime, so it hears broadcasts only between onCreate and onDestroy.
		IntentFilter filter = new IntentFilter("com.belnemex.officailapp.login");
		registerReceiver(mReceiver, filter);
	}
	
	private void unregisterReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	/**
	 * Reads the shortcut code from the launching intent and opens the matching screen, for example
	 * code 4 opens SchoolBBSActivity; 0 or any other value opens nothing.
	 */
	private void handlerShortCut() {
		Intent intent = getIntent();
		if (intent != null) {
			int code = intent.getIntExtra(KEY_LAUCHER_CODE, 0);
			if (code == CODE_SCHOOL_NEWS) {
				startSchoolNewsActivity();
			} else if (code == CODE_WELCOME) {
				startOrientationActivity();
			} else if (code == CODE_SHCOOL_DISCOVERY) {
				startDiscoveryActivity();
			} else if (code == CODE_SHCOOL_BBS) {
				startSchoolBBSActivity();
			}
		}
	}
	
	/**
	 * The visible progress bar doubles as a running flag: a request made while it shows starts no
	 * thread, but mIsManual is still overwritten, so a menu tap during the automatic check makes
	 * that check's "newest" result toast.
	 */
	private void startUpdateThread(boolean manual) {
		mIsManual = manual;
		if (mUpdateProgress.getVisibility() != View.VISIBLE){
			Thread thread = new Thread(new UpdateRunnable());
			thread.start();
			mUpdateProgress.setVisibility(View.VISIBLE);
			mUpdateRemind.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Runs on the main thread from the handler and hides the progress bar, which allows the next
	 * check; a failed check shows nothing. Example: installed versionCode 12 against
	 * detail.versionCode 13 shows the dialog, while 13 against 13 counts as up to date.
	 */
	private void handleAppUpdateEvent(boolean success, ApplicationDetail detail) {
		mUpdateProgress.setVisibility(View.INVISIBLE);
		if (success) {
			if (detail == null) {
				if (mIsManual) {
					Toast.makeText(this, R.string.app_is_newest, Toast.LENGTH_SHORT).show();
				}
			} else {
				int versionCode = ApplicationUtils.getVersionCode(this, getPackageName());
				if (versionCode >= detail.versionCode) {
					if (mIsManual) {
						Toast.makeText(this, R.string.app_is_newest, Toast.LENGTH_SHORT).show();
					}
				} else {
					// Kept for DowloadListner, which downloads it after the user confirms.
					mApplicationDetail = detail;
					mUpdateDialog.setVersionInfo(detail.versionName);
					mUpdateDialog.setFunctionInfo(detail.description);
					mUpdateDialog.show();
					mUpdateRemind.setVisibility(View.VISIBLE);
					mNewTipImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void handleUploadingHeadEvent(boolean success, UploadInformationData data) {
		if (success) {
			// The server-side logo name is turned into a local cache path; renameFile is asked to
			// move the uploaded file there, and any file still at the old path is then deleted.
			String newName = FilePathManager.getLocalImgPath(data.mData.logo, ImageType.HEAD);
			File oldLog = new File(data.mData.localPath);
			File newLog = new File(newName);
			FileUtils.renameFile(oldLog, newLog, true);
			if (oldLog.exists()) {
				oldLog.delete();
			}
			// The stored login record gets the new logo and is written back under the same
			// preference name and key that loadLocalInfomation reads.
			LoginResultDetail detail = UserInfomationManager.loadLocalInfomation(this);
			detail.logoPath = data.mData.logo;
			PreferenceUtils.putString(this, "login", "loginInformation", GsonUtils.objectToJson(detail));
			updateHead(newName);
		} else {
			Toast.makeText(this, R.string.upload_head_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * In each start method that checks mIsOpen, a tap with the menu open only toggles it shut.
	 */
	private void startSchoolNewsActivity() {
		if (mSliderHodler.mIsOpen) {
			mSliderHodler.toggle();
		} else {
			Intent intent = new Intent(this, NewsActivity.class);
			startActivity(intent);
		}
	}
	
	private void startOrientationActivity() {
		if(mSliderHodler.mIsOpen){
			mSliderHodler.toggle();
		} else {
			// Order of checks: not logged in starts login with REQUEST_START_ORIENTATION, which
			// reruns this on success; a teacher gets TeacherMissionActivity; a student with the
			// required fields gets OrientationActivity; otherwise checkMustInfo has already opened
			// FirstInfoEditActivity.
			if (!isLogined()) {
				startLoginActivity(REQUEST_START_ORIENTATION);
			} else if (isTeacher()) {
				Intent intent = new Intent(this, TeacherMissionActivity.class);
				startActivity(intent);
			} else if(checkMustInfo()) {
				Intent intent = new Intent(this, OrientationActivity.class);
				startActivity(intent);
			}
		}
	}
	
	private void startPersonalInformationActivity() {
		// Needs both the login flag and a stored record; if either is missing, login starts with
		// REQUEST_PERSONALINFO.
		LoginResultDetail detail = UserInfomationManager.loadLocalInfomation(this);
		if (isLogined() == true && detail != null) {
			Intent intent = new Intent(this, PersonalInfoActivity.class);
			startActivityForResult(intent, REQUEST_START_PERSONALINFO);
		} else {
			startLoginActivity(REQUEST_PERSONALINFO);
		}
	}
	
	private void startSignatureModificationActivity() {
		if(isLogined() == false){
			startLoginActivity(REQUEST_SIGNATUREMODIFIY);
		} else {
			Intent intent = new Intent(this, SignatureModificationActivity.class);
			// Passes the nickname and signature as currently shown so the editor opens with them.
			intent.putExtra(KEY_NICKNAME, mNickNameView.getText().toString());
			intent.putExtra("Signature", mSignatrueView.getText().toString());
			startActivityForResult(intent, REQUEST_START_SIGNATUREMODIFIY);
		}
	}
	
	/**
	 * Login state is kept on the application object, so it is shared across screens.
	 */
	private boolean isLogined() {
		CustomApplication application = (CustomApplication) getApplication();
		return application.isLogined();
	}
	
	private boolean isTeacher() {
		LoginResultDetail detail = UserInfomationManager.loadLocalInfomation(this);
		// Reads the stored record on every call.
		return detail.userType.equals(TEACHER_USER_TYPE);
	}
	
	private void startLoginActivity(int requestCode) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, requestCode);
	}
	
	private void startAboutAppActivity(){
		Intent intent = new Intent(this, AboutAppActivity.class);
		startActivity(intent);
	}
	
	private void startDiscoveryActivity(){
		if(mSliderHodler.mIsOpen){
			mSliderHodler.toggle();
		} else {
			Intent intent = new Intent(this, SchoolDiscoveryActivity.class);
			startActivity(intent);
		}
	}
	
	private void startProfileActivity() {
		if(mSliderHodler.mIsOpen){
			mSliderHodler.toggle();
		} else {
			Intent intent = new Intent(this, SchoolProfileActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Rebuilds the menu from the stored login record; called from onStart, from the login
	 * broadcast and after a personal detail event.
	 */
	private void initLoginStatus() {
		if (isLogined() == true) {
			LoginResultDetail detail = UserInfomationManager.loadLocalInfomation(this);
			mLoginButton.setVisibility(View.GONE);
			mNickNameView.setText(StringUtils.getLegalString(detail.nickName));
			mSignatrueView.setText(StringUtils.getLegalString(detail.description));
			mAppExitView.setVisibility(View.VISIBLE);
			// Only students can tap the name area to edit the signature.
			if (detail.userType.equals(STUDENT_USER_TYPE)) {
				mNickLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startSignatureModificationActivity();
					}
				});
				mPersonalInfoView.setVisibility(View.VISIBLE);
			} else {
				mNickLayout.setOnClickListener(null);
				mPersonalInfoView.setVisibility(View.GONE);
			}
			// The downloader is sized to the measured head view; a non-null bitmap returned at
			// once is shown directly, and HeadDownloadListener also sets both head views on
			// onSuccess.
			ImageDownloader download = new ImageDownloader(this, ImageType.HEAD,
					DensityUtils.getMeasurWidth(mPersonalHeadView), DensityUtils.getMeasurHeigt(mPersonalHeadView));
			download.setOnDownloadListener(new HeadDownloadListener());
			Bitmap bitmap = download.downloadImage(detail.logoPath);
			if(bitmap != null){
				mHeadview.setImageBitmap(bitmap);
				mPersonalHeadView.setImageBitmap(bitmap);
			}
		} else {
			mLoginButton.setVisibility(View.VISIBLE);
			mAppExitView.setVisibility(View.GONE);
			mNickLayout.setOnClickListener(null);
		}
	}
	
	/**
	 * Returns true for logged-out users and non-students; returns false only when a student lacks
	 * phone, urgency phone or size code, in which case FirstInfoEditActivity is started with
	 * REQUEST_START_ORIENTATION so a successful edit reruns startOrientationActivity.
	 */
	private boolean checkMustInfo(){
		boolean result = true;
		if (isLogined() == true) {
			LoginResultDetail detail = UserInfomationManager.loadLocalInfomation(this);
			if(STUDENT_USER_TYPE.equals(detail.userType)){
				if ((StringUtils.isNullOrEmpty(detail.phone)) 
						|| StringUtils.isNullOrEmpty(detail.urgencyPhone) 
						|| StringUtils.isNullOrEmpty(detail.sizeCode)) {
					Intent intent = new Intent(this, FirstInfoEditActivity.class);
					startActivityForResult(intent, REQUEST_START_ORIENTATION);
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * An empty path resets the menu head to the default image; a path whose file does not exist
	 * leaves both views as they are. Each view is decoded at its own measured size.
	 */
	private void updateHead(String headUrl) {
		if (StringUtils.isNullOrEmpty(headUrl)) {
			mPersonalHeadView.setImageResource(R.drawable.ic_no_login_head);
		} else {
			File headFile = new File(headUrl);
			if (headFile.exists()) {
				mPersonalHeadView.setImageBitmap(ImageLoader.loadBitmapImage(headUrl, 
						DensityUtils.getMeasurWidth(mPersonalHeadView), DensityUtils.getMeasurHeigt(mPersonalHeadView),false));
				mHeadview.setImageBitmap(ImageLoader.loadBitmapImage(headUrl, 
						DensityUtils.getMeasurWidth(mHeadview), DensityUtils.getMeasurHeigt(mHeadview),false));
			}
		}
	}
	
	/**
	 * The logout request goes out in the background while local state is cleared at once, without
	 * waiting for the server result.
	 */
	private void startLoginOut(){
		Thread thread = new Thread(new LoginOutRunnable());
		thread.start();
		handleLoginOutEvent();
	}
	
	private void handleLoginOutEvent() {
		mLoginButton.setVisibility(View.VISIBLE);
		mAppExitView.setVisibility(View.GONE);
		mNickNameView.setText("");
		mSignatrueView.setText("");
		mSliderHodler.closeMenu();
		mPersonalHeadView.setImageResource(R.drawable.ic_no_login_head);
		mHeadview.setImageResource(R.drawable.ic_head_non_login);
		mNickLayout.setOnClickListener(null);
		UserInfomationManager.deleteUserInfomation(this);
		UserInfomationManager.deleteOpeningDay(this);
		mPersonalInfoView.setVisibility(View.GONE);
	}
	
	private void handlePersonalDetailEvent(boolean success,UserDetail detail){
		if (success && detail != null) {
			LoginResultDetail loginResult = UserInfomationManager.loadLocalInfomation(this);
			loginResult.nickName = detail.nickName;
			loginResult.description = detail.description;
			loginResult.logoPath = detail.logoPath;
			PreferenceUtils.putString(this, "login", "loginInformation", GsonUtils.objectToJson(loginResult));
			initLoginStatus();
		} else {
			initLoginStatus();
		}
	}
	
	/**
	 * Needs external storage; each call makes a new random .jpg path. The com.android.gallery3d
	 * camera is preferred when installed, and IntentChecker keeps an intent that nothing can
	 * handle from being started, in which case nothing happens.
	 */
	private void takePhoto() {
		if (!SdCardUtils.exist()) {
			Toast.makeText(this, R.string.tip_no_sdcard, Toast.LENGTH_SHORT).show();
		} else {
			mTempPhotoPath = FileUtils.generateRandomFile(FilePathManager.getTempDirectory(), ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (ApplicationUtils.isInastalled(this, "com.android.gallery3d")) {
				intent.setPackage("com.android.gallery3d");
			}
			if (IntentChecker.isAvailable(this, intent)) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempPhotoPath)));
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		}
	}
	
	private void selectPhoto() {
		if (!SdCardUtils.exist()) {
			Toast.makeText(this, R.string.tip_no_sdcard, Toast.LENGTH_SHORT).show();
		} else {
			// Requests one image cropped to 300 by 300 from the built-in picker.
			Intent intent = new Intent(this, PhotoSelectorActivity.class);
			intent.putExtra("single", true);
			intent.putExtra("crop", true);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			startActivityForResult(intent, REQUEST_PHOTO);
		}
	}
	
	/**
	 * Crops at 1:1 to a 300 by 300 JPEG in a new temp file; return-data false means the result is
	 * read from the file, not from the Intent.
	 */
	private void cropPhoto(Uri source) {
		mTempHeadPath = FileUtils.generateRandomFile(FilePathManager.getTempDirectory(), ".jpg");
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("crop", "true");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.fromFile(new File(mTempHeadPath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		startActivityForResult(intent, REQUEST_CROP);
	}
	
	/**
	 * The upload runs off the main thread; UploadRunnable posts the result.
	 */
	private void startUpload(String headPath) {
		Thread thread = new Thread(new UploadRunnable(headPath));
		thread.start();
	}
	
	private void queryNewMessageNumber() {
		Thread thread = new Thread(new GetUnReadMessageRunnable());
		thread.start();
	}
	
	/**
	 * Null, which the error event passes, leaves the markers as they were. Example: bulletin 3,
	 * topic 0, article 1 shows the news and discovery tips and hides the topic tip.
	 */
	private void handlerNesMessageNumber(UnreadCount count){
		if (count != null) {
			mNewsTip.setVisibility(count.bulletin > 0 ? View.VISIBLE : View.GONE);
			mTopicTip.setVisibility(count.topic > 0 ? View.VISIBLE : View.GONE);
			mArticleTip.setVisibility(count.article > 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	private void startSchoolBBSActivity(){
		if(mSliderHodler.mIsOpen){
			mSliderHodler.toggle();
		} else {
			Intent intent = new Intent(this, SchoolBBSActivity.class);
			startActivity(intent);
		}
	}
	
	private void startQueryAd() {
		Thread thread = new Thread(new QueryAdRunnable());
		thread.start();
	}
	
	private void handleAdvertisement(AdviertisementList data) {
		// A null or empty list keeps the built-in page.
		if (data.data != null && data.data.size() != 0) {
			mAdList = data.data;
			// Must be set before initAdView, which reads it to pick each image URL.
			mImageSizeType = getImageType();
			List<View> views = new ArrayList<View>();
			for (int i = 0; i < data.data.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.view_advertisement, null);
				view = initAdView(view,  mAdList.get(i));
				views.add(view);
			}
			// The touch listener forwards events to the slider only on page 0 and returns false so
			// the pager still handles them, so a swipe there can also drag the menu.
			mViewPager.notifyDataSetChanged(views);
			mSliderHodler.addIgnoredView(mViewPager);
			mViewPager.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mViewPager.getCurrentPageIndex() == 0) {
						mSliderHodler.onTouchEvent(event);
					}
					return false;
				}
			});
		}
	}
	
	private View initAdView(View view,AdviertisementDetail adviertisementDetail){
		ImageView adImageView = (ImageView) view.findViewById(R.id.ad_image);
		TextView adTextView = (TextView) view.findViewById(R.id.ad_name);
		adTextView.setText(adviertisementDetail.name);
		ImageDownloader download = new ImageDownloader(this, ImageType.ADVERTISEMENT);
		download.setOnDownloadListener(new DownloadListener(adImageView,adTextView));
		String imageUrl = "";
		// Type 1 uses imageUrl1, 2 uses imageUrl2, and 3 or any other value uses imageUrl3.
		if (mImageSizeType == 3) {
			imageUrl = adviertisementDetail.imageUrl3;
		} else if (mImageSizeType == 2) {
			imageUrl = adviertisementDetail.imageUrl2;
		} else if (mImageSizeType == 1) {
			imageUrl = adviertisementDetail.imageUrl1;
		} else {
			imageUrl = adviertisementDetail.imageUrl3;
		}
		Bitmap bitmap = download.downloadImage(imageUrl);
		// With no bitmap yet, the ad name is shown instead; DownloadListener hides it if the image
		// arrives later.
		if (bitmap == null) {
			adImageView.setImageBitmap(null);
			adTextView.setVisibility(View.VISIBLE);
		} else {
			adImageView.setImageBitmap(bitmap);
		}
		adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setOnClickListener(new ViewPageClickListener(adviertisementDetail));
		return view;
	}
	
	/**
	 * Density 1.0 gives 2; density 1.5 gives 1 when the screen is 480 px wide or less and 3 when
	 * it is wider, for example 540; any other density, such as 2.0 or 3.0, gives 3. The 1e-6
	 * tolerance guards the float comparison.
	 */
	private int getImageType() {
		int imageType;
		float density = DensityUtils.getDensity(this);
		if (Math.abs(1.0f - density) < 1e-6) {
			//xhdpi
			imageType = 2;
		} else if (Math.abs(1.5f - density) < 1e-6){
			int width = DensityUtils.getScreenWidth(this);
			if (width <= 480) {
				//hdpi
				imageType = 1;
			} else {
				//xxhdpi
				imageType = 3;
			}
		} else {
			//xxhdpi
			imageType = 3;
		}
		return imageType;
	}
	
	/**
	 * Click handler bound to one ad; what it opens depends on the ad type.
	 */
	private class ViewPageClickListener implements OnClickListener{

		private AdviertisementDetail mAdDetail;
		
		public ViewPageClickListener(AdviertisementDetail detail) {
			mAdDetail = detail;
		}
		
		@Override
		public void onClick(View v) {
			if(mSliderHodler.mIsOpen){
				mSliderHodler.toggle();
			} else if (StringUtils.isNullOrEmpty(mAdDetail.gotoUrl) == false) {
				// Type 1 opens AdvertisementContainer with the url, id and name; type 2 loads
				// gotoUrl as a class name and starts it only if it is an Activity subclass and the
				// user is logged in; other types, or an empty gotoUrl, do nothing.
				if (mAdDetail.adType == 1) {
					Intent intent = new Intent(MainActivity.this, AdvertisementContainer.class);
					intent.putExtra("url", mAdDetail.gotoUrl);
					intent.putExtra("adId", mAdDetail.id);
					intent.putExtra("name", mAdDetail.name);
					startActivity(intent);
				} else if (mAdDetail.adType == 2) {
					try{
						@SuppressWarnings("unchecked")
						Class<Activity> c = (Class<Activity>) Class.forName(mAdDetail.gotoUrl);
						if (Activity.class.isAssignableFrom(c)) {
							if (isLogined() == false) {
								startLoginActivity(REQUEST_LOGIN);
							} else {
								Intent intent = new Intent(MainActivity.this, c);
								startActivity(intent);
							}
						}
					} catch (Exception e) {
						// an unknown or invalid target class is ignored
					}
				}
			}
		}
		
	}
	
	/**
	 * Each long-pressed entry maps to a name, an icon and a launcher code; any other id shows the
	 * dialog with no message and no confirm listener.
	 */
	private void showShortCutDialog(int viewId){
		CustomerAlterDialog dialog = new CustomerAlterDialog(this);
		if (viewId == R.id.school_news_layout) {
			dialog.setOnConfirmClikListener(new ConfirmListener(R.string.school_news, R.drawable.ic_school_news, CODE_SCHOOL_NEWS));
			dialog.setMessage(getString(R.string.create_shortcut, getString(R.string.school_news)));
		} else if (viewId == R.id.orientation_layout) {
			dialog.setOnConfirmClikListener(new ConfirmListener(R.string.orientation, R.drawable.ic_freshmen, CODE_WELCOME));
			dialog.setMessage(getString(R.string.create_shortcut, getString(R.string.orientation)));
		} else if (viewId == R.id.school_discovry_layout) {
			dialog.setOnConfirmClikListener(new ConfirmListener(R.string.school_discovery, R.drawable.ic_school_discovery , CODE_SHCOOL_DISCOVERY));
			dialog.setMessage(getString(R.string.create_shortcut, getString(R.string.school_discovery)));
		} else if (viewId == R.id.school_bbs_layout) {
			dialog.setOnConfirmClikListener(new ConfirmListener(R.string.school_bbs_name, R.drawable.ic_school_bbs, CODE_SHCOOL_BBS));
			dialog.setMessage(getString(R.string.create_shortcut, getString(R.string.school_bbs_name)));
		}
		dialog.show();
	}
	
	private class ConfirmListener implements CustomerAlterDialog.OnConfirmClickListener {

		private int mIntentCode;
		private int mShortNameResId;
		private int mIconResId;
		
		public ConfirmListener(int shortNameResId,int iconResId,int code) {
			mShortNameResId = shortNameResId;
			mIconResId = iconResId;
			mIntentCode = code;
		}
		
		@Override
		public void Onclick() {
			// The shortcut starts StartPageActivity in a new task that clears any existing one,
			// carrying the code under KEY_LAUCHER_CODE.
			Intent shortCutIntent = new Intent(Intent.ACTION_MAIN);
			shortCutIntent.setClass(getApplicationContext(), StartPageActivity.class);
			shortCutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			shortCutIntent.putExtra(KEY_LAUCHER_CODE, mIntentCode);
			ShortCutUtils.addShortCut(MainActivity.this, getString(mShortNameResId), mIconResId, shortCutIntent);
		}
		
	}
	
	
	private class ClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// Module entries go through their start methods, which close an open menu first; the
			// head image opens the picture dialog only for logged-in students.
			switch (view.getId()) {
				case R.id.head_layout:
					mSliderHodler.toggle();
					break;
				case R.id.login_btn:
					startLoginActivity(REQUEST_LOGIN);
					break;
				case R.id.personal_information_view: 
					startPersonalInformationActivity();
					break;
				case R.id.about_app_view:
					startAboutAppActivity();
					break;
				case R.id.app_update_view:
					startUpdateThread(true);
					break;
				case R.id.exit_view:
					startLoginOut();
					break;
				case R.id.school_news_layout:
					startSchoolNewsActivity();
					break;
				case R.id.orientation_layout:
					startOrientationActivity();
					break;
				case R.id.school_discovry_layout:
					startDiscoveryActivity();
					break;
				case R.id.school_bbs_layout:
					startSchoolBBSActivity();
					break;
				case R.id.profile_layout:
					startProfileActivity();
					break;
				case R.id.homepage_view:
					if(mSliderHodler.mIsOpen){
						mSliderHodler.toggle();
					}
					break;
				case R.id.personal_head_image:
					if (isLogined()) {
						LoginResultDetail detail = UserInfomationManager.loadLocalInfomation(MainActivity.this);
						if (detail.userType.equals(STUDENT_USER_TYPE)){
							mHeadImageDialog.show();
						}
					}
					break;
				case R.id.ad_image:
					startDiscoveryActivity();
					break;
				case R.id.more_iamge:
					if(mSliderHodler.mIsOpen){
						mSliderHodler.toggle();
					}
					ToastUtils.showToast(MainActivity.this, R.string.more);
					break;
				default:
					break;
			}
		}
		
	}
	
	/**
	 * Runs on a worker thread; result code 1 or 112 counts as success, and null data or any other
	 * code posts the error event.
	 */
	private class UpdateRunnable implements Runnable {

		@Override
		public void run() {
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(MainActivity.this);
			ApplicationData data = client.queryApplicationUpdate(getPackageName());
			Message msg;
			// On success mData may be null, which handleAppUpdateEvent treats as already up to
			// date.
			if (data == null || (data.mResultCode != 1 && data.mResultCode != 112)) {
				msg = mHandler.obtainMessage(EVENT_UPDATE_ERROR);
			} else {
				msg = mHandler.obtainMessage(EVENT_UPDATE_OK, data.mData);
			}
			msg.sendToTarget();
		}
		
	}
	
	/**
	 * Downloads the detail saved by handleAppUpdateEvent when the update dialog is confirmed.
	 */
	private class DowloadListner implements UpdateDialog.OnConfirmClickListener{

		@Override
		public void Onclick() {
			ApplicationDownloader.downloadApp(MainActivity.this, mApplicationDetail);
		}
		
	}
	
	/**
	 * A failed query posts nothing, so the built-in ad page stays.
	 */
	private class QueryAdRunnable implements Runnable {
		@Override
		public void run() {
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(MainActivity.this);
			AdviertisementListData data = client.queryAdviertisement();
			if (data != null && data.mResultCode == 1) {
				if (data.mData != null) {
					Message msg = mHandler.obtainMessage(EVENT_DOWNLOAD_AD, data.mData);
					msg.sendToTarget();
				}
			}
		}
	}
	
	/**
	 * Two steps on a worker thread: upload the file, then update the profile logo with the
	 * returned logoPath; a failure at either step posts EVENT_HEAD_ERROR.
	 */
	private class UploadRunnable implements Runnable{
		
		private String mHeadPath;
		
		public UploadRunnable(String path) {
			mHeadPath = path;
		}
		
		@Override
		public void run() {
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(MainActivity.this);
			UploadInformationData data = client.uploadHead(mHeadPath);
			if (data == null || data.mResultCode != 1 || data.mData == null) {
				Message msg = mHandler.obtainMessage(EVENT_HEAD_ERROR);
				msg.sendToTarget();
			} else {
				// The local path rides along in the result so the handler can move the file to its
				// cache name.
				data.mData.localPath = mHeadPath;
				UpdatingPersonalInfoParams params = new UpdatingPersonalInfoParams();
				params.setLogo(data.mData.logoPath);
				StringData updateData = client.updatePersonalInfo(params);
				Message msg;
				if (updateData == null || updateData.mResultCode != 1) {
					msg = mHandler.obtainMessage(EVENT_HEAD_ERROR);
				} else {
					msg = mHandler.obtainMessage(EVENT_HEAD_OK,data);
				}
				msg.sendToTarget();
			}
		}
		
	}
	
	/**
	 * Refreshes the menu when the login broadcast arrives.
	 */
	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.belnemex.officailapp.login")){
				initLoginStatus();
			}
		}
		
	}
	
	private class LongClickListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View view) {
			showShortCutDialog(view.getId());
			// Returning true consumes the long press so the normal click does not fire as well.
			return true;
		}
		
	}
	
	/**
	 * Fills both head views when a delayed download finishes; a failure leaves them unchanged.
	 */
	private class HeadDownloadListener implements onDownloadListener{

		@Override
		public void onSuccess(Bitmap bitmap) {
			mPersonalHeadView.setImageBitmap(bitmap);
			mHeadview.setImageBitmap(bitmap);
		}

		@Override
		public void onFailed() {
		}
		
	}
	
	private class LoginOutRunnable implements Runnable{

		@Override
		public void run() {
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(MainActivity.this);
			client.loginOut();
		}
		
	}
	
	private class TakePictureListener implements OnTakePictureListener {

		@Override
		public void onClick() {
			takePhoto();
		}
		
	}
	
	private class LocalPictureListener implements OnLocalPitureListener{

		@Override
		public void onClick() {
			selectPhoto();
		}
		
	}
	
	/**
	 * Sends the last refresh times that other screens store, with an empty string for a list never
	 * refreshed, and posts the counts or an error.
	 */
	private class GetUnReadMessageRunnable implements Runnable{

		@Override
		public void run() {
			String topicTimeStamp = PreferenceUtils.getString(MainActivity.this, "refreshTime", "topicRefeshTime", "");
			String articleTimeStamp = PreferenceUtils.getString(MainActivity.this, "refreshTime", "discoveryRefeshTime", "");
			String newsTimeStamp = PreferenceUtils.getString(MainActivity.this, "refreshTime", "newsRefeshTime", "");
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(MainActivity.this);
			UnreadCountData data = client.getUnreadedCount(topicTimeStamp, articleTimeStamp, newsTimeStamp);
			Message msg;
			if(data == null || data.mResultCode != 1){
				msg = mHandler.obtainMessage(EVENT_NEW_MSG_ERROR);
			} else {
				msg = mHandler.obtainMessage(EVENT_NEW_MSG_OK, data.mData);
			}
			msg.sendToTarget();
		}
		
	}
	
	/**
	 * Static with a WeakReference so queued messages do not keep the activity alive; a message
	 * that arrives after the activity has been collected is dropped.
	 */
	private static class CustomHandler extends Handler{
		
		private WeakReference<MainActivity> mActivityRef;
		
		public CustomHandler(MainActivity activity) {
			mActivityRef = new WeakReference<MainActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = mActivityRef.get();
			if (activity != null) {
				if (msg.what == activity.EVENT_UPDATE_OK) {
					activity.handleAppUpdateEvent(true, (ApplicationDetail)msg.obj);
				} else if (msg.what == activity.EVENT_UPDATE_ERROR) {
					activity.handleAppUpdateEvent(false, null);
				} else if(msg.what == activity.EVENT_QUERY_INFO_OK) {
					activity.handlePersonalDetailEvent(true, (UserDetail)msg.obj);
				} else if(msg.what == activity.EVENT_QUERY_INFO_ERROR) {
					activity.handlePersonalDetailEvent(false, null);
				} else if(msg.what == activity.EVENT_HEAD_OK) {
					activity.handleUploadingHeadEvent(true, (UploadInformationData)msg.obj);
				} else if(msg.what == activity.EVENT_HEAD_ERROR) {
					activity.handleUploadingHeadEvent(false, null);
				} else if(msg.what == activity.EVENT_NEW_MSG_ERROR) {
					activity.handlerNesMessageNumber(null);
				} else if(msg.what == activity.EVENT_NEW_MSG_OK) {
					activity.handlerNesMessageNumber((UnreadCount)msg.obj);
				} else if(msg.what == activity.EVENT_DOWNLOAD_AD) {
					activity.handleAdvertisement((AdviertisementList) msg.obj);
				}
			}
		}
		
	}
	
	/**
	 * Bound to one ad page; a later successful download shows the image and hides the name text.
	 */
	private class DownloadListener implements onDownloadListener {

		private ImageView mImageView;
		private TextView mTextView;
		
		public DownloadListener (ImageView adImageView, TextView adTextView) {
			mImageView = adImageView;
			mTextView = adTextView;
		}
		
		@Override
		public void onSuccess(Bitmap bitmap) {
			mImageView.setImageBitmap(bitmap);
			mTextView.setVisibility(View.GONE);
		}

		@Override
		public void onFailed() {
		}
		
	}
	
}
