/*
 * Lets a user complete their profile on first sign-in. It prefills contact, body and size fields
 * from the locally stored login record, lets them take or pick a new head picture, and submits the
 * edits. Network work runs on plain background threads (UploadRunnable, ClothSizeCategoryRunnable,
 * UpdateRunable). These report back through CustomerHandler messages, so the results are applied
 * on the main thread. A head picture goes camera, then crop, then upload, or picker, then upload,
 * with onActivityResult branching on the request code. On a successful update the stored record is
 * rewritten, and the screen finishes with RESULT_OK after a delay.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.dialog.SelectHeadImageDialog;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.Category;
import com.belnemex.hnzyydx.common.http.data.Category.CategoryList;
import com.belnemex.hnzyydx.common.http.data.Category.CategoryListData;
import com.belnemex.hnzyydx.common.http.data.JsonData.StringData;
import com.belnemex.hnzyydx.common.http.data.LoginResultDetail;
import com.belnemex.hnzyydx.common.http.data.UploadInformation.UploadInformationData;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.http.params.UpdatingPersonalInfoParams;
import com.belnemex.hnzyydx.common.utils.DensityUtils;
import com.belnemex.hnzyydx.common.utils.FilePathManager;
import com.belnemex.hnzyydx.common.utils.FileUtils;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.common.utils.ImageLoader;
import com.belnemex.hnzyydx.common.utils.IntentChecker;
import com.belnemex.hnzyydx.common.utils.NetworkUtils;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;
import com.belnemex.hnzyydx.common.utils.SdCardUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.common.utils.UserInfomationManager;
import com.belnemex.hnzyydx.common.widget.CircleImageView;
import com.belnemex.hnzyydx.common.widget.CustmoerEditView;
import com.belnemex.hnzyydx.framework.ImageDownloader;
import com.belnemex.hnzyydx.framework.ImageDownloader.ImageType;
import com.belnemex.hnzyydx.framework.ImageDownloader.onDownloadListener;
import com.belnemex.hnzyydx.framework.dialog.ClothesSizePicker;
import com.belnemex.hnzyydx.photoselector.crop.CropImage;
import com.belnemex.hnzyydx.photoselector.model.PhotoModel;
import com.belnemex.hnzyydx.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 第一次完善信息Activity 
 * 
 */
public class FirstInfoEditActivity extends Activity {

	private TextView mNickName;
	private TextView mSignature;
	private CircleImageView mHeadImage;
	private ImageView mModifyImage;
	private Button mNextButton;

	private CustmoerEditView mPhoneEidt;
	private CustmoerEditView mEmergencyPhoneEidt;
	private CustmoerEditView mEmailEidt;
	private CustmoerEditView mQQEidt;
	private CustmoerEditView mHeightEidt;
	private CustmoerEditView mWeightEidt;
	private CustmoerEditView mClothSizeEidt;

	private SelectHeadImageDialog mHeadImageDialog;
	/**
	 * Stays null until size categories arrive from the preference cache or the server;
	 * ClickListener uses null to show a loading toast instead of the picker.
	 */
	private List<Category>  mCategorieList;

	private ClothesSizePicker mPicker;
	/**
	 * Dictionary code sent to queryDictionary to fetch the clothes-size categories.
	 */
	private final String CATEGORY_CODE = "size";
	
	// 请求码参数
	private final int REQUEST_PHOTO = 2;
	/**
	 * These request codes, with REQUEST_PHOTO above, tell onActivityResult which screen returned:
	 * the camera, the photo picker or the crop screen.
	 */
	private final int REQUEST_CAMERA = 3;
	private final int REQUEST_CROP = 4;
	
	// 系统侧定义消息ID
	private final int EVENT_CATEGORY_OK = 1;
	/**
	 * Message what values compared in CustomerHandler.handleMessage; each must stay distinct from
	 * the others.
	 */
	private final int EVENT_CATEGORY_ERROR = 2;
	private final int EVENT_SYN_MODIFY_OK = 3;
	private final int EVENT_SYN_MODIFY_ERROR = 4;
	private final int EVENT_HEAD_OK = 5;
	private final int EVENT_HEAD_ERROR = 6;
	/**
	 * Delay in milliseconds before finishing after a successful update: 2000 ms is two seconds, so
	 * the success toast can be seen.
	 */
	private final int DEALY_FINISH = 2000;
	
	// 临时路径
	private String mTempPhotoPath;
	/**
	 * Output file for the crop screen. cropPhoto sets it and the REQUEST_CROP result uploads it;
	 * mTempPhotoPath likewise holds the camera's output file.
	 */
	private String mTempHeadPath;

	private String mPhone;
	private String mUrgencyPhone;
	private String mEmail;
	private String mQQ;
	private String mHeight;
	private String mWeight;
	/**
	 * Holds the size code, not the display name. It starts from the stored sizeCode and is
	 * replaced by the picker's choice; startUpdate refuses to submit while it is empty.
	 */
	private String mSize;
	private boolean  mModifySuccess = false; 
	/**
	 * Created with the activity on the main thread, so messages posted by the worker threads are
	 * handled there. It keeps only a weak reference to this screen.
	 */
	private CustomerHandler mHandler = new CustomerHandler(this);
	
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
		// A missing key yields null, which is the same state as before any photo was taken.
		mTempPhotoPath = savedInstanceState.getString("tempPhotoPath");
		mTempHeadPath = savedInstanceState.getString("tempHeadPath");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results are ignored, so the previous head picture stays.
		if (resultCode == RESULT_OK) {

			if (requestCode == REQUEST_CAMERA) {
				// The camera wrote its image to mTempPhotoPath because takePhoto passed that file
				// as EXTRA_OUTPUT, so the returned intent is not read here.
				Uri uri = Uri.fromFile(new File(mTempPhotoPath));
				cropPhoto(uri);
			} else if (requestCode == REQUEST_PHOTO) {
				@SuppressWarnings("unchecked")
				List<PhotoModel> pictures = (List<PhotoModel>) data.getSerializableExtra("photos");
				if (pictures != null && pictures.size() > 0) {
					startUpload(pictures.get(0).getOriginalPath());
				}
			} else if (requestCode == REQUEST_CROP) {
				// The crop screen wrote its square image to mTempHeadPath, which cropPhoto passed
				// as EXTRA_OUTPUT.
				startUpload(mTempHeadPath);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// initView must come first: it binds the views and creates the dialog and the picker that
		// initData and initListener use.
		initView();
		initData();
		initListener();
		
		QueryClothSizeCategory();
	}

	/**
	 * 返回上一界面
	 * @param v  参数无效
	 */
	public void back(View v){
		finish();
	}

	private void initView() {
		setContentView(R.layout.activity_first_info_edit);
		mNickName = (TextView) findViewById(R.id.personal_nickname);
		mSignature = (TextView) findViewById(R.id.personal_signature);
		mHeadImage = (CircleImageView) findViewById(R.id.head_icon);
		mModifyImage = (ImageView) findViewById(R.id.modify_signature_image);
		mNextButton = (Button) findViewById(R.id.btn_next);

		mPhoneEidt = (CustmoerEditView) findViewById(R.id.phone_edit);
		mEmergencyPhoneEidt = (CustmoerEditView) findViewById(R.id.emergency_phone_edit);
		mEmailEidt = (CustmoerEditView) findViewById(R.id.email_edit);
		mQQEidt = (CustmoerEditView) findViewById(R.id.qq_edit);
		mHeightEidt = (CustmoerEditView) findViewById(R.id.height_edit);
		mWeightEidt = (CustmoerEditView) findViewById(R.id.weight_edit);
		mClothSizeEidt = (CustmoerEditView) findViewById(R.id.cloth_size_edit);

		// The signature and its edit icon are hidden on this screen.
		mSignature.setVisibility(View.GONE);
		mModifyImage.setVisibility(View.GONE);

		mHeadImageDialog = new SelectHeadImageDialog(this);

		mPicker = new ClothesSizePicker(this);
		
	}

	private void initData() {

		LoginResultDetail loginResultDetail = UserInfomationManager.loadLocalInfomation(this);

		mNickName.setText(loginResultDetail.name);
		// Each stored value is passed through StringUtils.getLegalString before being shown in its
		// edit view.
		mPhoneEidt.setAttrValueText(StringUtils.getLegalString(loginResultDetail.phone));
		mEmergencyPhoneEidt
				.setAttrValueText(StringUtils.getLegalString(loginResultDetail.urgencyPhone));
		mEmailEidt.setAttrValueText(StringUtils.getLegalString(loginResultDetail.email));
		mQQEidt.setAttrValueText(StringUtils.getLegalString(loginResultDetail.qq));
		mHeightEidt.setAttrValueText(StringUtils.getLegalString(loginResultDetail.height));
		mWeightEidt.setAttrValueText(StringUtils.getLegalString(loginResultDetail.weight));
		mClothSizeEidt.setAttrValueText(StringUtils.getLegalString(loginResultDetail.sizeName));
		// The edit view shows the size name, while mSize keeps the code that is sent to the
		// server.
		mSize = loginResultDetail.sizeCode;

		// The downloader is sized to the head view's measured width and height. A non-null return
		// is shown at once, and CompletedListener handles the callbacks, falling back to the
		// default head on failure.
		ImageDownloader load = new ImageDownloader(this, ImageType.HEAD,
				DensityUtils.getMeasurWidth(mHeadImage), DensityUtils.getMeasurHeigt(mHeadImage));
		load.setOnDownloadListener(new CompletedListener());
		Bitmap bmp = load.downloadImage(loginResultDetail.logoPath);
		if (bmp != null) {
			mHeadImage.setImageBitmap(bmp);
		}

	}

	private void initListener() {

		// A single listener serves the head image, the size field and the next button, and
		// switches on the view id.
		ClickListener clickListener = new ClickListener();
		mHeadImage.setOnClickListener(clickListener);
		mHeadImageDialog.setOnTakePictureClickListener(new TakePictureListener());
		mHeadImageDialog.setOnLocalPitureClickListener(new LocalPictureListener());
		mClothSizeEidt.setOnClickListener(clickListener);
		
		mNextButton.setOnClickListener(clickListener);
		
		
		// The picker reports its choice when dismissed. A null category, when nothing was chosen,
		// leaves both mSize and the shown name unchanged.
		mPicker.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				Category  category = mPicker.getSelectorCode();
				if(category!=null){
					mSize = category.code;
					mClothSizeEidt.setAttrValueText(category.name);
				}
			}
		});

	}

	/**
	 * 上传头像
	 * 
	 * @param path
	 *            本地资源路径
	 */
	private void startUpload(String path) {
		ToastUtils.showToast(this, R.string.upload_head);
		// The upload runs off the main thread; its outcome returns as EVENT_HEAD_OK or
		// EVENT_HEAD_ERROR.
		Thread uploadTread = new Thread(new UploadRunnable(path));
		uploadTread.start();
	}

	/**
	 * 处理上传头像结果
	 */
	private void handleUploadingHeadEvent(boolean success,
			UploadInformationData uploadInformationData) {
		if (success) {
			// The uploaded local file is moved to the local image path that FilePathManager
			// derives from the returned logo and the HEAD type. The source is deleted if it still
			// exists after the rename.
			String newPath = FilePathManager.getLocalImgPath(
					uploadInformationData.mData.logo, ImageType.HEAD);
			File localFile = new File(uploadInformationData.mData.localPath);
			File newFile = new File(newPath);
			FileUtils.renameFile(localFile, newFile, true);
			if (localFile.exists()) {
				localFile.delete();
			}

			// 刷新本地数据
			LoginResultDetail loginResultDetail = UserInfomationManager.loadLocalInfomation(this);
			loginResultDetail.logoPath = uploadInformationData.mData.logo;
			PreferenceUtils.putString(this, "login",
					"loginInformation",
					GsonUtils.objectToJson(loginResultDetail));

			updateHead(newPath);
		} else {
			ToastUtils.showToast(this, R.string.upload_head_error);
		}
	}

	/**
	 * 更改头像
	 */
	private void updateHead(String path) {
		// An empty path or a missing file leaves the current head picture unchanged.
		if (StringUtils.isNullOrEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {

			Bitmap bitmap = ImageLoader.loadBitmapImage(path,
					DensityUtils.getMeasurWidth(mHeadImage),
					DensityUtils.getMeasurHeigt(mHeadImage), false);
			mHeadImage.setImageBitmap(bitmap);
			mHeadImage.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * 更新个人信息
	 */
	private void startUpdate() {
		// The checks run in order and the first failure shows a toast and returns. The phone must
		// be non-empty and a mobile number, and the emergency phone only non-empty. The email is
		// optional but must be valid if given, and a size is required. QQ, height and weight are
		// not checked: an empty email passes, while "abc" fails.
		if (!NetworkUtils.isConnectivityActive(this)) {
			ToastUtils.showToast(this, R.string.network_is_disconnected);
			return;
		}
		// The field values are copied into members before the thread starts, because UpdateRunable
		// reads them from there.
		mPhone = mPhoneEidt.getAttrValue();
		mUrgencyPhone = mEmergencyPhoneEidt.getAttrValue();
		mEmail = mEmailEidt.getAttrValue();
		mQQ = mQQEidt.getAttrValue();
		mHeight = mHeightEidt.getAttrValue();
		mWeight = mWeightEidt.getAttrValue();
		
		if(StringUtils.isNullOrEmpty(mPhone)||!StringUtils.isMobileNumber(mPhone)){
			ToastUtils.showToast(this,R.string.enter_right_phone_number);
			return ;
		}
		if(StringUtils.isNullOrEmpty(mUrgencyPhone)){
			ToastUtils.showToast(this, R.string.enter_right_emergency_phone_number);
			return ;
		}
		if(!StringUtils.isNullOrEmpty(mEmail)&&!StringUtils.isEmail(mEmail)){
			ToastUtils.showToast(this, R.string.enter_right_email_number);
			return ;
		}
		if(StringUtils.isNullOrEmpty(mSize)){
			ToastUtils.showToast(this, R.string.hit_cloth_size);
			return ;
		}
		// Set before the request starts, so ClickListener ignores every click while the update is
		// in flight. handleUpdateFailed clears it on failure. On success it stays set until the
		// delayed finish.
		mModifySuccess = true;
		Thread thread = new Thread(new UpdateRunable());
		thread.start();
	}

	/**
	 * 处理更新信息失败
	 * 
	 * @param object 服务端返回码，可为空
	 */
	private void handleUpdateFailed(Object object) {
		mModifySuccess = false;
		// A null object, when the server returned nothing, gives code 0 and the generic toast.
		// Otherwise it is the boxed result code sent by UpdateRunable.
		int code = object == null ? 0 : (Integer) object;
		// 99 表示包含非法关键字
		if (code == 99) {
			ToastUtils.showToast(this,R.string.illegal_keywords);
		} else {
			ToastUtils.showToast(this, R.string.add_topic_failed);
		}
	}
	
	public void hanlderModifySuccess(){
		
		// Copies the submitted values into the stored record. The size name comes from the text
		// the size field currently shows.
		LoginResultDetail loginResultDetail = UserInfomationManager.loadLocalInfomation(this);
		loginResultDetail.phone = mPhone;
		loginResultDetail.urgencyPhone = mUrgencyPhone;
		loginResultDetail.email = mEmail;
		loginResultDetail.qq = mQQ;
		loginResultDetail.height =mHeight;
		loginResultDetail.weight = mWeight;
		loginResultDetail.sizeCode = mSize;
		loginResultDetail.sizeName = mClothSizeEidt.getAttrValue();
		PreferenceUtils.putString(this,
				"login",
				"loginInformation",
				GsonUtils.objectToJson(loginResultDetail));
		// After DEALY_FINISH ms it sets RESULT_OK, finishes and cancels its own timer. Because
		// mModifySuccess stays true, clicks are ignored in the meantime.
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				setResult(RESULT_OK);
				FirstInfoEditActivity.this.finish();
				timer.cancel();
			}
			
		}, DEALY_FINISH);
	}

	/**
	 * 查询服装尺码
	 */
	private void QueryClothSizeCategory(){
		// A cached list, if present, is applied at once. The server query runs every time and
		// replaces the cache on success, while a failure keeps whatever is there.
		String data = PreferenceUtils.getString(this, 
				"DataCache", 
				"ClotheSCategoryCache", null);
		if(!StringUtils.isNullOrEmpty(data)){
			handlerCategory(GsonUtils.parseJson(data, CategoryList.class));
		}
		
		Thread thread = new Thread(new ClothSizeCategoryRunnable());
		thread.start();
	}
	
	/**
	 * 处理服装尺码基础数据
	 * @param categoryList 数据源
	 */
	private void handlerCategory(CategoryList categoryList){
		// Only a list with non-null data is cached and handed to the picker. The cache is
		// rewritten on every call, including when the data was just read from the cache.
		if(categoryList!=null&&categoryList.data!=null){
			PreferenceUtils.putString(this, 
					"DataCache", 
					"ClotheSCategoryCache", 
					GsonUtils.objectToJson(categoryList));
			
			mCategorieList = categoryList.data; 
			mPicker.setCategoryList(mCategorieList);
		}
	}
	
	/**
	 * 拍照
	 */
	private void takePhoto() {
		// Without an SD card a toast is shown. If no app handles the capture intent, nothing
		// happens.
		if (!SdCardUtils.exist()) {
			Toast.makeText(this, R.string.tip_no_sdcard, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (IntentChecker.isAvailable(this, intent)) {
			// A fresh random .jpg in the temp directory. It is kept in a field, and in saved
			// state, so the REQUEST_CAMERA result can find the image.
			mTempPhotoPath = FileUtils.generateRandomFile(FilePathManager.getTempDirectory(), ".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(mTempPhotoPath)));

			startActivityForResult(intent, REQUEST_CAMERA);
		}
	}

	/**
	 * 挑选照片
	 */
	private void selectPhoto() {
		if (!SdCardUtils.exist()) {
			Toast.makeText(this, R.string.tip_no_sdcard, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Asks the photo selector for a single picture cropped to 300 by 300. Its result arrives
		// under "photos" with REQUEST_PHOTO.
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		intent.putExtra("single", true);
		intent.putExtra("crop", true);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	/**
	 * 开启裁剪
	 * 
	 * @param uri
	 *            图片路径
	 */
	private void cropPhoto(Uri uri) {

		// Each crop gets a new output file, which the REQUEST_CROP result then uploads.
		mTempHeadPath = FileUtils.generateRandomFile(FilePathManager.getTempDirectory(), ".jpg");

		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("crop", "true");
		intent.setDataAndType(uri, "image/*");

		// A 1:1 aspect with a 300 by 300 output gives a square head image. Because return-data is
		// false, the image goes to the EXTRA_OUTPUT file rather than into the result intent.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(mTempHeadPath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		startActivityForResult(intent, REQUEST_CROP);
	}

	// *************************************
	// 内部类
	// *************************************

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// While mModifySuccess is true, every click on these views is ignored.
			if(!mModifySuccess){
				switch (v.getId()) {
				case R.id.head_icon:
					mHeadImageDialog.show();
					break;
				case R.id.cloth_size_edit:
					// Null means neither cached nor server categories have arrived yet.
					if(mCategorieList==null){
						ToastUtils.showToast(FirstInfoEditActivity.this, R.string.load_clothes_data);
					}else{
						mPicker.showAtLocation(v, Gravity.CENTER, 0, 0);
					}
					break;
				case R.id.btn_next:
					startUpdate();
					break;
				default:
					break;
			  }
			}

		}

	}

	/**
	 * 拍照
	 */
	private class TakePictureListener implements
			SelectHeadImageDialog.OnTakePictureListener {

		@Override
		public void onClick() {
			takePhoto();

		}

	}

	/**
	 * 从本地挑选照片
	 */
	private class LocalPictureListener implements
			SelectHeadImageDialog.OnLocalPitureListener {

		@Override
		public void onClick() {
			selectPhoto();
		}

	}

	/**
	 * 完成下载
	 */
	private class CompletedListener implements onDownloadListener {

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
	 * 上传线程
	 */
	private class UploadRunnable implements Runnable {

		private String mHeadPath;

		public UploadRunnable(String path) {
			mHeadPath = path;
		}

		@Override
		public void run() {
			// Two steps: upload the file, then set the profile logo to the returned logoPath. A
			// null result, a result code other than 1 or missing data at either step ends with
			// EVENT_HEAD_ERROR and no detail.
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(FirstInfoEditActivity.this);
			UploadInformationData uploadInformationData = client.uploadHead(mHeadPath);
			if (uploadInformationData == null
					|| uploadInformationData.mResultCode != 1
					|| uploadInformationData.mData == null) {
				Message msg = mHandler.obtainMessage(EVENT_HEAD_ERROR);
				msg.sendToTarget();
				return;
			}
			// The local path travels with the message, so the handler can rename the uploaded
			// file.
			uploadInformationData.mData.localPath = mHeadPath;
			// 执行更新操作
			UpdatingPersonalInfoParams infoParams = new UpdatingPersonalInfoParams();
			infoParams.setLogo(uploadInformationData.mData.logoPath);
			StringData stringData = client.updatePersonalInfo(infoParams);
			if (stringData == null || stringData.mResultCode != 1) {
				Message msg = mHandler.obtainMessage(EVENT_HEAD_ERROR);
				msg.sendToTarget();
				return;
			}
			Message msg = mHandler.obtainMessage(EVENT_HEAD_OK,
					uploadInformationData);
			msg.sendToTarget();
		}

	}
	
	private class ClothSizeCategoryRunnable implements Runnable{

		@Override
		public void run() {
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(FirstInfoEditActivity.this);
			CategoryListData caterlistResult = client.queryDictionary(CATEGORY_CODE);
			Message msg = null;
			// A result code of 1 counts as success; the category list in mData becomes the message
			// object.
			if(caterlistResult==null||caterlistResult.mResultCode != 1){
				msg = mHandler.obtainMessage(EVENT_CATEGORY_ERROR);
			}else{
				msg = mHandler.obtainMessage(EVENT_CATEGORY_OK,caterlistResult.mData);
			}
			msg.sendToTarget();
		}
		
	}

	/**
	 * 更新线程
	 */
	private class UpdateRunable implements Runnable {

		@Override
		public void run() {
			ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(FirstInfoEditActivity.this);
			
			// 执行更新请求
			UpdatingPersonalInfoParams infoParams = new UpdatingPersonalInfoParams();
			infoParams.setPhone(mPhone);
			infoParams.setEmergencyPhone(mUrgencyPhone);
			infoParams.setEmail(mEmail);
			infoParams.setQQAccount(mQQ);
			infoParams.setHeight(mHeight);
			infoParams.setWeight(mWeight);
			infoParams.setClothsize(mSize);
			StringData stringData = client
					.updatePersonalInfo(infoParams);
			Message msg;
			// A null response sends no object, so handleUpdateFailed gets null. A result code
			// other than 1 is sent as the object so the handler can pick its toast.
			if (stringData == null) {
				msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_ERROR);
			}else if(stringData.mResultCode != 1){
				msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_ERROR,stringData.mResultCode);
			}else{
				msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_OK,stringData);
			}
			msg.sendToTarget();
		}

	}
	
	private static class CustomerHandler extends Handler{

		private WeakReference<FirstInfoEditActivity> mActivityRef;
		
		
		public CustomerHandler(FirstInfoEditActivity activity) {
			mActivityRef = new WeakReference<FirstInfoEditActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped.
			FirstInfoEditActivity activity = mActivityRef.get();
			if(activity==null){
				return;
			}
			if(msg.what == activity.EVENT_CATEGORY_OK){
				activity.handlerCategory((CategoryList) msg.obj);
			}else if(msg.what ==activity. EVENT_CATEGORY_ERROR){
				// 加载失败时保留已有数据
			}else if(msg.what == activity.EVENT_SYN_MODIFY_OK){
				// The record is saved and the delayed finish is scheduled before the success toast
				// is shown.
				activity.hanlderModifySuccess();
				ToastUtils.showToast(activity, R.string.info_modify_sucess);
			}else if(msg.what ==activity.EVENT_SYN_MODIFY_ERROR){
				activity.handleUpdateFailed(msg.obj);
			}else if(msg.what == activity.EVENT_HEAD_OK){
				activity.handleUploadingHeadEvent(true,
						(UploadInformationData) msg.obj);
			}else if(msg.what == activity.EVENT_HEAD_ERROR){
				activity.handleUploadingHeadEvent(false, null);
			}
		}
	}

}
