/*
 * Shows the user's profile, lets them edit contact, body and clothing-size fields, and replaces
 * their head picture. onCreate starts two worker threads: one fetches the profile, the other
 * fetches the clothing-size dictionary after any cached copy is applied. Each thread posts a
 * Message to CustomerHandler, which calls the matching handler method on the main thread. A failed
 * profile fetch falls back to the JSON cached under "DataCache", and every profile that gets
 * displayed rewrites that cache. Saving first validates the fields and then sends them on a
 * thread; a head change goes camera→crop or picker→upload→profile update→local file rename.
 */
package com.belnemex.hnzyydx.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.dialog.SelectHeadImageDialog;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.Category;
import com.belnemex.hnzyydx.common.http.data.JsonData;
import com.belnemex.hnzyydx.common.http.data.LoginResultDetail;
import com.belnemex.hnzyydx.common.http.data.UploadInformation;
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
import com.belnemex.hnzyydx.common.utils.NetworkUtils;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;
import com.belnemex.hnzyydx.common.utils.SdCardUtils;
import com.belnemex.hnzyydx.common.utils.SoftKeyboardUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.common.utils.UserInfomationManager;
import com.belnemex.hnzyydx.common.widget.CircleImageView;
import com.belnemex.hnzyydx.common.widget.CustmoerEditView;
import com.belnemex.hnzyydx.common.widget.RequestStateView;
import com.belnemex.hnzyydx.framework.ImageDownloader;
import com.belnemex.hnzyydx.framework.dialog.ClothesSizePicker;
import com.belnemex.hnzyydx.photoselector.crop.CropImage;
import com.belnemex.hnzyydx.photoselector.model.PhotoModel;
import com.belnemex.hnzyydx.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PersonalInfoActivity extends Activity {

	/**
	 * Dictionary key passed to queryDictionary to fetch the clothing-size choices.
	 */
	private final String CATEGORY_CODE = "size";
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct from each other.
	 */
	private final int REQUEST_SIGNATURE = 1;
	private final int REQUEST_PHOTO = 2;
	private final int REQUEST_CAMERA = 3;
	private final int REQUEST_CROP = 4;
	/**
	 * Message.what values that CustomerHandler compares against; each pair is a success and a
	 * failure result of one background job.
	 */
	private final int EVENT_SYN_MODIFY_OK = 1;
	private final int EVENT_SYN_MODIFY_ERROR = 2;
	private final int EVENT_QUERY_INFO_OK = 3;
	private final int EVENT_QUERY_INFO_ERROR = 4;
	private final int EVENT_HEAD_OK = 5;
	private final int EVENT_HEAD_ERROR = 6;
	private final int EVENT_CATEGORY_OK = 7;
	private final int EVENT_CATEGORY_ERROR = 8;

	/**
	 * Delay in milliseconds between the success toast and finishing the screen.
	 */
	private final int DEALY_FINISH = 2000;

	private ImageView mbackImage;
	private ImageView mConfirmImage;
	private CircleImageView mHeadImage;
	private TextView mNickName;
	private TextView mSignature;
	private CustmoerEditView mPhoneEidt;
	private CustmoerEditView mEmergencyPhoneEidt;
	private CustmoerEditView mEmailEidt;
	private CustmoerEditView mQQEidt;
	private CustmoerEditView mHeightEidt;
	private CustmoerEditView mWeightEidt;
	private CustmoerEditView mClothSizeEidt;
	private LinearLayout mMainInfoLayout;
	/**
	 * Built during field initialisation with the no-argument Handler constructor, so it binds to
	 * the Looper of the thread creating the activity; worker threads post results here to reach
	 * the UI thread.
	 */
	private CustomerHandler mHandler = new CustomerHandler(this);
	private Listener mListener;
	private UserDetail mUserDetail;
	private RequestStateView mRequestStateView;
	private CustmoerEditView mStudentNamberEdit;
	private CustmoerEditView mNameEdit;
	private CustmoerEditView mIdEdit;
	private CustmoerEditView mSexEdit;
	private CustmoerEditView mEnterYearEdit;
	private CustmoerEditView mdormitoryEdit;
	private CustmoerEditView mMajorEdit;
	private CustmoerEditView mClassEdit;
	private CustmoerEditView mInstructorEdit;
	private CustmoerEditView mInstructorPhoneEdit;
	private SelectHeadImageDialog mHeadImageDialog;

	private ClothesSizePicker mPicker;
	/**
	 * Snapshot of the edited values, taken on the main thread in startUpdate, read by the update
	 * thread and again by handleUpdateSuccess.
	 */
	private String mPhone;
	private String mUrgencyPhone;
	private String mEmail;
	private String mQQ;
	private String mHeight;
	private String mWeight;
	/**
	 * Holds the size code, not its display name; it is set from the profile's sizeCode or from the
	 * picker, and an empty value blocks saving.
	 */
	private String mSize;
	/**
	 * Output files for the camera shot and for the cropped head; they are kept in instance state
	 * because another activity is in front while they are filled.
	 */
	private String mTempPhotoPath;
	private String mTempHeadPath;
	/**
	 * Null until the size dictionary arrives from cache or network; the size field refuses to open
	 * the picker while it is null.
	 */
	private List<Category> mCategorieList;
	/**
	 * Set when a save starts; while true, every click in Listener is ignored. Only a failed save
	 * clears it, so after success the screen stays locked until it finishes.
	 */
	private boolean mModifySuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initListner, because the listeners are attached to the views it
		// looks up.
		super.onCreate(savedInstanceState);
		initView();
		initListner();
		stratQueryInfomation();
		QueryClothSizeCategory();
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
		mTempPhotoPath = savedInstanceState.getString("tempPhotoPath");
		mTempHeadPath = savedInstanceState.getString("tempHeadPath");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled camera, picker or crop changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SIGNATURE) {
				mNickName.setText(data.getStringExtra("nickname"));
				mSignature.setText(data.getStringExtra("Signature"));
			}

			// The signature result also reaches this chain but matches none of its codes, so the
			// two branches never both act.
			if (requestCode == REQUEST_CAMERA) {
				// The camera wrote into the file named by EXTRA_OUTPUT, so the result intent is
				// not read here; that file goes to the crop step.
				Uri uri = Uri.fromFile(new File(mTempPhotoPath));
				cropPhoto(uri);
			} else {
				if (requestCode == REQUEST_PHOTO) {
					// The picker was started with "single", so only the first returned photo is
					// uploaded, and it is not sent through cropPhoto.
					List<PhotoModel> photos = (List<PhotoModel>) data.getSerializableExtra("photos");
					if (photos != null && photos.size() > 0) {
						startUpload(photos.get(0).getOriginalPath());
					}

				} else {
					if (requestCode == REQUEST_CROP) {
						// The crop screen wrote its output to mTempHeadPath, which cropPhoto set
						// before launching it.
						startUpload(mTempHeadPath);
					}
				}
			}
		}
	}

	private void initView() {
		// The layout must be set before any findViewById call, or every lookup returns null.
		setContentView(R.layout.activity_persional_info);
		mbackImage = (ImageView) findViewById(R.id.back_image);
		mConfirmImage = (ImageView) findViewById(R.id.confirm_image);
		mHeadImage = (CircleImageView) findViewById(R.id.head_icon);
		mMainInfoLayout = (LinearLayout) findViewById(R.id.main_info_layout);
		mNickName = (TextView) findViewById(R.id.personal_nickname);
		mSignature = (TextView) findViewById(R.id.personal_signature);
		mStudentNamberEdit = (CustmoerEditView) findViewById(R.id.student_number_edit);
		mNameEdit = (CustmoerEditView) findViewById(R.id.name_edit);
		mSexEdit = (CustmoerEditView) findViewById(R.id.sex_edit);
		mIdEdit = (CustmoerEditView) findViewById(R.id.id_edit);
		mEnterYearEdit = (CustmoerEditView) findViewById(R.id.enter_year_edit);
		mMajorEdit = (CustmoerEditView) findViewById(R.id.major_edit);
		mClassEdit = (CustmoerEditView) findViewById(R.id.class_edit);
		mdormitoryEdit = (CustmoerEditView) findViewById(R.id.dormitory_edit);
		mInstructorEdit = (CustmoerEditView) findViewById(R.id.instructor_edit);
		mInstructorPhoneEdit = (CustmoerEditView) findViewById(R.id.instructor_phone_edit);
		mPhoneEidt = (CustmoerEditView) findViewById(R.id.phone_edit);
		mEmergencyPhoneEidt = (CustmoerEditView) findViewById(R.id.emergency_phone_edit);
		mEmailEidt = (CustmoerEditView) findViewById(R.id.email_edit);
		mQQEidt = (CustmoerEditView) findViewById(R.id.qq_edit);
		mHeightEidt = (CustmoerEditView) findViewById(R.id.height_edit);
		mWeightEidt = (CustmoerEditView) findViewById(R.id.weight_edit);
		mClothSizeEidt = (CustmoerEditView) findViewById(R.id.cloth_size_edit);
		mRequestStateView = (RequestStateView) findViewById(R.id.net_state_view);
		// Tells the state view which content view it toggles between loading, failed and loaded.
		mRequestStateView.setContentViewId(R.id.scrollviw_layout);
		mHeadImageDialog = new SelectHeadImageDialog(this);
		mPicker = new ClothesSizePicker(this);
	}

	private void initListner() {
		mListener = new Listener();
		mbackImage.setOnClickListener(mListener);
		mConfirmImage.setOnClickListener(mListener);
		mHeadImage.setOnClickListener(mListener);
		mMainInfoLayout.setOnClickListener(mListener);
		mRequestStateView.setOnRetryListener(new RetryListener());
		mHeadImageDialog.setOnTakePictureClickListener(new TakePictureListener());
		mHeadImageDialog.setOnLocalPitureClickListener(new LocalPictureListener());
		mClothSizeEidt.setOnClickListener(mListener);
		// The picker's choice is read only when it closes; a null selection leaves mSize and the
		// shown size unchanged.
		mPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Category code = mPicker.getSelectorCode();
				if (code != null) {
					mSize = code.code;
					mClothSizeEidt.setAttrValueText(code.name);
				}
			}
		});

	}

	/**
	 * Fallback after the profile query fails: warn if offline, then show the cached profile JSON,
	 * or the failed state (with retry) when there is no cache.
	 */
	private void initData() {
		if (!NetworkUtils.isConnectivityActive(this)) {
			ToastUtils.showToast(this, R.string.network_is_disconnected);
		}

		String jsonString = PreferenceUtils.getString(this, "DataCache", "personalInformation", null);

		if (jsonString == null) {
			mRequestStateView.showFailedStatus();
		} else {
			UserDetail userDetail = GsonUtils.parseJson(jsonString, UserDetail.class);
			handlerPersonalInfomation(userDetail);
		}
	}

	/**
	 * Static, holding the activity only weakly, so queued messages do not keep a closed screen
	 * alive; messages arriving after the activity is collected are dropped.
	 */
	private static class CustomerHandler extends Handler {

		private WeakReference<PersonalInfoActivity> mActivityRef;

		public CustomerHandler(PersonalInfoActivity activity) {
			super();
			mActivityRef = new WeakReference<PersonalInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PersonalInfoActivity activity = mActivityRef.get();
			if (null != activity) {
				int what = msg.what;

				// A query error is checked apart from the chain below; it switches to the cached
				// copy via initData.
				if (what == activity.EVENT_QUERY_INFO_ERROR) {
					activity.initData();
				}

				if (what == activity.EVENT_QUERY_INFO_OK) {
					UserDetail userDetail = (UserDetail) msg.obj;
					activity.handlerPersonalInfomation(userDetail);
				} else if (what == activity.EVENT_SYN_MODIFY_OK) {
					activity.handleUpdateSuccess();
				} else if (what == activity.EVENT_SYN_MODIFY_ERROR) {
					activity.handleUpdateFailed(msg.obj);
				} else if (what == activity.EVENT_HEAD_OK) {
					activity.handleUploadingHeadEvent(true, (UploadInformation.UploadInformationData) msg.obj);
				} else if (what == activity.EVENT_HEAD_ERROR) {
					activity.handleUploadingHeadEvent(false, null);
				} else if (what == activity.EVENT_CATEGORY_OK) {
					Category.CategoryList categoryList = (Category.CategoryList) msg.obj;
					activity.handlerCategory(categoryList);
				} else if (what == activity.EVENT_CATEGORY_ERROR) {

				}
			}
		}
	}

	/**
	 * Stores the profile, rewrites the cache with it, fills every field and marks the request as
	 * successful.
	 */
	private void handlerPersonalInfomation(UserDetail userDetail) {
		mUserDetail = userDetail;
		PreferenceUtils.putString(this, "DataCache", "personalInformation",
				GsonUtils.objectToJson(userDetail));

		mStudentNamberEdit.setAttrValueText(StringUtils.getLegalString(userDetail.stuNo));
		mNameEdit.setAttrValueText(StringUtils.getLegalString(userDetail.name));

		String[] sexArray = getResources().getStringArray(R.array.sex_choice);
		// An empty sex value hides the row; "1" shows the second entry of sex_choice, and any
		// other value shows the first.
		if (StringUtils.isNullOrEmpty(userDetail.sex)) {
			mSexEdit.setVisibility(View.GONE);
		} else {
			mSexEdit.setAttrValueText(userDetail.sex.equals("1") ? sexArray[1] : sexArray[0]);
		}

		mIdEdit.setAttrValueText(StringUtils.getLegalString(userDetail.idCard));
		mEnterYearEdit.setAttrValueText(StringUtils.getLegalString(userDetail.enterYear));
		mMajorEdit.setAttrValueText(StringUtils.getLegalString(userDetail.majorsName));
		mClassEdit.setAttrValueText(StringUtils.getLegalString(userDetail.className));
		mdormitoryEdit.setAttrValueText(StringUtils.getLegalString(userDetail.bedNum));
		mInstructorPhoneEdit.setAttrValueText(StringUtils.getLegalString(userDetail.teacherPhone));
		mInstructorEdit.setAttrValueText(StringUtils.getLegalString(userDetail.teacherName));
		mPhoneEidt.setAttrValueText(StringUtils.getLegalString(userDetail.phone));
		mEmergencyPhoneEidt.setAttrValueText(StringUtils.getLegalString(userDetail.urgencyPhone));
		mEmailEidt.setAttrValueText(StringUtils.getLegalString(userDetail.email));
		mQQEidt.setAttrValueText(StringUtils.getLegalString(userDetail.qq));
		mHeightEidt.setAttrValueText(StringUtils.getLegalString(userDetail.height));
		mWeightEidt.setAttrValueText(StringUtils.getLegalString(userDetail.weight));
		mClothSizeEidt.setAttrValueText(StringUtils.getLegalString(userDetail.sizeName));
		mNickName.setText(StringUtils.getLegalString(userDetail.nickName));
		mSignature.setText(StringUtils.getLegalString(userDetail.description));
		mRequestStateView.showSuccessfulStatus();
		mSize = userDetail.sizeCode;
		// The downloader is sized to the head view's measured size. A non-null bitmap returned at
		// once is shown directly, and CompletedListener also sets the image on success or the
		// default head on failure.
		ImageDownloader downloader = new ImageDownloader(this, ImageDownloader.ImageType.HEAD,
				DensityUtils.getMeasurWidth(mHeadImage), DensityUtils.getMeasurHeigt(mHeadImage));
		downloader.setOnDownloadListener(new CompletedListener());
		Bitmap bitmap = downloader.downloadImage(mUserDetail.logoPath);
		if (bitmap != null) {
			mHeadImage.setImageBitmap(bitmap);
		}
	}

	private class LocalPictureListener implements SelectHeadImageDialog.OnLocalPitureListener {
		@Override
		public void onClick() {
			selectPhoto();
		}
	}

	private class CompletedListener implements ImageDownloader.onDownloadListener {
		@Override
		public void onSuccess(Bitmap bitmap) {
			mHeadImage.setImageBitmap(bitmap);
		}

		@Override
		public void onFailed() {
			// On a failed download the default head drawable is shown.
			mHeadImage.setImageResource(R.drawable.ic_default_head);
		}
	}

	private class TakePictureListener implements SelectHeadImageDialog.OnTakePictureListener {
		@Override
		public void onClick() {
			takePhoto();
		}
	}

	private class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ignores every tap while a save is running or after it succeeded, so a second save
			// cannot start and the screen cannot be left early.
			if (!mModifySuccess) {
				switch (v.getId()) {
				case R.id.back_image:
					finishActivity();
					break;

				case R.id.confirm_image:
					startUpdate();
					break;

				case R.id.cloth_size_edit:
					// The size picker opens only once a dictionary list is loaded; until then a
					// "loading" toast is shown.
					if (mCategorieList == null) {
						ToastUtils.showToast(PersonalInfoActivity.this, R.string.load_clothes_data);
					} else {
						mPicker.showAtLocation(v, Gravity.CENTER, 0, 0);
					}
					break;

				case R.id.main_info_layout:
					// Opens the nickname and signature editor; its result is applied in
					// onActivityResult under REQUEST_SIGNATURE.
					startSignatureModificationActvity();

					break;

				case R.id.head_icon:
					mHeadImageDialog.show();
					break;
				default:
					break;
				}
			}
		}
	}

	private class RetryListener implements RequestStateView.OnRetryListener {

		@Override
		public void onClick() {
			// Retry restarts the same profile query used at startup.
			stratQueryInfomation();
		}
	}

	private class UpdateRunable implements Runnable {

		@Override
		public void run() {
			updateInfomation();
		}
	}

	private class QueryInfomationRunnable implements Runnable {

		@Override
		public void run() {
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(PersonalInfoActivity.this);
			UserDetail.UserDetailData datas = client.queryPersonalInfo();
			Message msg = null;
			// Success needs a response, a result code of 1 and non-null data; anything else
			// triggers the cache fallback.
			if (datas != null && datas.mResultCode == 1 && datas.mData != null) {
				msg = mHandler.obtainMessage(EVENT_QUERY_INFO_OK, datas.mData);
			} else {
				msg = mHandler.obtainMessage(EVENT_QUERY_INFO_ERROR);
			}
			msg.sendToTarget();
		}
	}

	private class ClothSizeCategoryRunnable implements Runnable {
		@Override
		public void run() {
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(PersonalInfoActivity.this);
			Category.CategoryListData datas = client.queryDictionary(CATEGORY_CODE);
			Message msg = null;
			// Only the result code is checked here; a null data list is later ignored by
			// handlerCategory.
			if (datas != null && datas.mResultCode == 1) {
				msg = mHandler.obtainMessage(EVENT_CATEGORY_OK, datas.mData);
			} else {
				msg = mHandler.obtainMessage(EVENT_CATEGORY_ERROR);
			}
			msg.sendToTarget();
		}
	}

	private void startSignatureModificationActvity() {
		Intent intent = new Intent(this, SignatureModificationActivity.class);
		intent.putExtra("nickname", mNickName.getText().toString());
		intent.putExtra("Signature", mSignature.getText().toString());
		startActivityForResult(intent, REQUEST_SIGNATURE);
	}

	private void startUpdate() {
		// Validation runs in order and shows only the first failing message: the phone must be a
		// valid mobile number, the emergency phone must be non-empty, the email may be empty but
		// if present must be valid, and a size code is required. QQ, height and weight are sent
		// unchecked.
		if (!NetworkUtils.isConnectivityActive(this)) {
			ToastUtils.showToast(this, R.string.network_is_disconnected);
		} else {
			mPhone = mPhoneEidt.getAttrValue();
			mUrgencyPhone = mEmergencyPhoneEidt.getAttrValue();
			mEmail = mEmailEidt.getAttrValue();
			mQQ = mQQEidt.getAttrValue();
			mHeight = mHeightEidt.getAttrValue();
			mWeight = mWeightEidt.getAttrValue();

			if (StringUtils.isNullOrEmpty(mPhone) || !StringUtils.isMobileNumber(mPhone)) {
				ToastUtils.showToast(this, R.string.enter_right_phone_number);
			} else if (StringUtils.isNullOrEmpty(mUrgencyPhone)) {
				ToastUtils.showToast(this, R.string.enter_right_emergency_phone_number);
			} else if (!StringUtils.isNullOrEmpty(mEmail) && !StringUtils.isEmail(mEmail)) {
				ToastUtils.showToast(this, R.string.enter_right_email_number);
			} else if (StringUtils.isNullOrEmpty(mSize)) {
				ToastUtils.showToast(this, R.string.hit_cloth_size);
			} else {
				// The flag is set before the thread starts, so a second tap on confirm cannot
				// launch a second update.
				mModifySuccess = true;
				Thread thread = new Thread(new UpdateRunable());
				thread.start();
			}
		}
	}

	private void stratQueryInfomation() {
		Thread thread = new Thread(new QueryInfomationRunnable());
		thread.start();
		// Shown after the thread starts, but results are handled on the main thread after this
		// method returns, so the loading state always comes before the result.
		mRequestStateView.showRequestStatus();
	}

	/**
	 * Runs on the worker thread and reads the snapshot taken in startUpdate. On failure the
	 * message carries the result code boxed as an Integer, or no object when there was no response
	 * at all.
	 */
	private void updateInfomation() {

		ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(this);
		UpdatingPersonalInfoParams params = new UpdatingPersonalInfoParams();
		params.setPhone(mPhone);
		params.setEmergencyPhone(mUrgencyPhone);
		params.setEmail(mEmail);
		params.setQQAccount(mQQ);
		params.setHeight(mHeight);
		params.setWeight(mWeight);
		params.setClothsize(mSize);
		JsonData.StringData data = client.updatePersonalInfo(params);

		Message msg;
		if (data == null) {
			msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_ERROR);
		} else {
			if (data.mResultCode != 1) {
				// For example, a response with code 99 posts EVENT_SYN_MODIFY_ERROR with Integer
				// 99, which handleUpdateFailed turns into the illegal-keywords toast.
				msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_ERROR, data.mResultCode);
			} else {
				msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_OK, data);
			}
		}

		msg.sendToTarget();

	}

	/**
	 * Merges the saved values into the stored login record, including the size name shown in the
	 * field. It leaves mModifySuccess true so clicks stay blocked, then finishes after
	 * DEALY_FINISH.
	 */
	private void handleUpdateSuccess() {

		LoginResultDetail userInfomation = UserInfomationManager.loadLocalInfomation(this);
		userInfomation.phone = mPhone;
		userInfomation.urgencyPhone = mUrgencyPhone;
		userInfomation.email = mEmail;
		userInfomation.qq = mQQ;
		userInfomation.height = mHeight;
		userInfomation.weight = mWeight;
		userInfomation.sizeCode = mSize;
		userInfomation.sizeName = mClothSizeEidt.getAttrValue();
		PreferenceUtils.putString(this, "login",
				"loginInformation", GsonUtils.objectToJson(userInfomation));

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				finishActivity();
			}
		}, DEALY_FINISH);
		ToastUtils.showToast(this, R.string.update_info_successfully);
	}

	private void handleUpdateFailed(Object reslutCode) {
		// Clearing the flag unlocks the screen so the user can correct the input and retry.
		mModifySuccess = false;
		if (reslutCode == null) {
			ToastUtils.showToast(PersonalInfoActivity.this, R.string.error_update_personal_info);
		} else {
			Integer code = (Integer) reslutCode;
			// Code 99 gets its own message; a null object or any other code gets the generic
			// update error.
			if (code == 99) {
				ToastUtils.showToast(PersonalInfoActivity.this, R.string.illegal_keywords);
			} else {
				ToastUtils.showToast(PersonalInfoActivity.this, R.string.error_update_personal_info);
			}
		}
	}

	private void finishActivity() {
		// Hides the keyboard and cancels any pending toast before finishing, so neither outlives
		// the screen.
		SoftKeyboardUtils.hideSystemKeyBoard(PersonalInfoActivity.this, mbackImage);
		ToastUtils.cancelToast();
		finish();
	}

	private void updateHead(String filePathParm) {

		// Does nothing for an empty path or a missing file; otherwise it decodes the image scaled
		// to the head view's measured size.
		if (StringUtils.isNullOrEmpty(filePathParm)) {
			return;
		}
		File file = new File(filePathParm);
		if (!file.exists()) {
			return;
		}
		Bitmap bitmap = ImageLoader.loadBitmapImage(filePathParm, DensityUtils.getMeasurWidth(mHeadImage),
				DensityUtils.getMeasurHeigt(mHeadImage), false);
		mHeadImage.setImageBitmap(bitmap);
		mHeadImage.setBackgroundColor(Color.TRANSPARENT);
	}

	private void takePhoto() {
		// Needs external storage, because the photo is written into the temp directory there.
		if (!SdCardUtils.exist()) {
			Toast.makeText(this, R.string.tip_no_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The stock gallery package is preferred as the capture handler when installed. If no
		// activity can handle the intent, the method returns without any message.
		if (ApplicationUtils.isInastalled(this, "com.android.gallery3d")) {
			intent.setPackage("com.android.gallery3d");
		}
		if (!IntentChecker.isAvailable(this, intent)) {
			return;
		}
		// The output path is created only after the checks pass and is given to the camera as
		// EXTRA_OUTPUT; onActivityResult reads it back.
		mTempPhotoPath = FileUtils.generateRandomFile(FilePathManager.getTempDirectory(), ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempPhotoPath)));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void selectPhoto() {
		if (!SdCardUtils.exist()) {
			Toast.makeText(this, R.string.tip_no_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		// Asks the picker for one photo, cropped to 300 by 300; its result is uploaded directly.
		intent.putExtra("single", true);
		intent.putExtra("crop", true);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	private void cropPhoto(Uri photoUri) {
		// The crop is square (1:1), scaled to 300 by 300 and written as JPEG to this new temp file
		// instead of being returned in the intent, because return-data is false.
		mTempHeadPath = FileUtils.generateRandomFile(FilePathManager.getTempDirectory(), ".jpg");
		Intent intent = new Intent(this, CropImage.class);

		intent.putExtra("crop", "true");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempHeadPath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		startActivityForResult(intent, REQUEST_CROP);
	}

	private void startUpload(String path) {
		// The upload runs on its own thread; its result arrives as EVENT_HEAD_OK or
		// EVENT_HEAD_ERROR.
		ToastUtils.showToast(this, R.string.upload_head);
		Thread thread = new Thread(new UploadRunnable(path));
		thread.start();
	}

	/**
	 * Two network steps run in order: upload the file, then update the profile with the returned
	 * logoPath. A failure at either step posts EVENT_HEAD_ERROR, and the head picture is changed
	 * only when both succeed.
	 */
	private class UploadRunnable implements Runnable {

		private String mHeadPath;

		public UploadRunnable(String path) {
			mHeadPath = path;
		}

		@Override
		public void run() {
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(PersonalInfoActivity.this);
			UploadInformation.UploadInformationData uploadDatas = client.uploadHead(mHeadPath);
			if (uploadDatas == null || uploadDatas.mResultCode != 1 || uploadDatas.mData == null) {
				Message failedMessage = mHandler.obtainMessage(EVENT_HEAD_ERROR);
				failedMessage.sendToTarget();
				return;
			} else {
				// Records which local file was uploaded so the main thread can move it once the
				// profile update succeeds.
				uploadDatas.mData.localPath = mHeadPath;
			}
			UpdatingPersonalInfoParams params = new UpdatingPersonalInfoParams();
			params.setLogo(uploadDatas.mData.logoPath);
			JsonData.StringData result = client.updatePersonalInfo(params);
			Message msg = null;
			if (result == null || result.mResultCode != 1) {
				msg = mHandler.obtainMessage(EVENT_HEAD_ERROR);
			} else {
				msg = mHandler.obtainMessage(EVENT_HEAD_OK, uploadDatas);
			}
			msg.sendToTarget();
		}
	}

	/**
	 * On success, moves the uploaded file to the local image path derived from the returned logo
	 * name, deletes the source if the rename left it behind, stores the logo in the login record
	 * and shows the new image. On failure it only shows a toast.
	 */
	private void handleUploadingHeadEvent(boolean success, UploadInformation.UploadInformationData data) {

		if (success) {
			String localImagePath = FilePathManager.getLocalImgPath(data.mData.logo, ImageDownloader.ImageType.HEAD);
			File oldFile = new File(data.mData.localPath);
			File newFile = new File(localImagePath);
			FileUtils.renameFile(oldFile, newFile, true);
			if (oldFile.exists()) {
				oldFile.delete();
			}
			LoginResultDetail userInfomation = UserInfomationManager.loadLocalInfomation(this);
			userInfomation.logoPath = data.mData.logo;
			PreferenceUtils.putString(this, "login",
					"loginInformation", GsonUtils.objectToJson(userInfomation));
			updateHead(localImagePath);

		} else {
			Toast.makeText(this, R.string.upload_head_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void QueryClothSizeCategory() {
		// A cached dictionary is applied first so the picker works at once or offline; the network
		// refresh then runs regardless and replaces it when it succeeds.
		String jsonString = PreferenceUtils.getString(this, "DataCache", "ClotheSCategoryCache", null);
		if (!StringUtils.isNullOrEmpty(jsonString)) {
			Category.CategoryList cateList = GsonUtils.parseJson(jsonString,
					Category.CategoryList.class);
			handlerCategory(cateList);
		}
		Thread thread = new Thread(new ClothSizeCategoryRunnable());
		thread.start();
	}

	private void handlerCategory(Category.CategoryList cateLits) {
		// A missing list or missing data is ignored; otherwise the list is cached and handed to
		// the picker.
		if (cateLits == null || cateLits.data == null) {
			return;
		}
		PreferenceUtils.putString(this, "DataCache", "ClotheSCategoryCache",
				GsonUtils.objectToJson(cateLits));
		mCategorieList = cateLits.data;
		mPicker.setCategoryList(mCategorieList);
	}
}
