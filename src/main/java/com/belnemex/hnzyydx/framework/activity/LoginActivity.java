/*
 * Shows a login form, checks that account and password are both filled, and runs the login request
 * on a background thread that posts its outcome to a main-thread handler. CustomerHandler routes
 * the result to handleSuccessfulEvent or to handleErrorEvent. handleSuccessfulEvent stores the
 * credentials and login JSON, marks the application logged in, saves the push installation and
 * finishes with RESULT_OK. handleErrorEvent shows a toast and brings the form back.
 * RequestStateView replaces the form with its request state while the call runs, and a saved
 * installation leads to a further thread that binds its installation id on the server.
 */
package com.belnemex.hnzyydx.framework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.belnemex.hnzyydx.CustomApplication;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.LoginResultDetail;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.common.utils.NetworkUtils;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;
import com.belnemex.hnzyydx.common.utils.SoftKeyboardUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.common.utils.UserInfomationManager;
import com.belnemex.hnzyydx.common.widget.RequestStateView;

import java.lang.ref.WeakReference;

public class LoginActivity extends Activity{
	private EditText mUsername;
	private EditText mPassword;
	private Button mConfirmBtn;
	
	private RequestStateView mRequestStateView;
	
	/**
	 * Message codes the login thread sends to CustomerHandler, which compares msg.what against
	 * them.
	 */
	private final int EVENT_LOGIN_OK = 1;
	private final int EVENT_LOGIN_ERROR = 2;
	/**
	 * Keys used both for the account preference read at startup and for the Bundle that carries
	 * credentials from the login thread to handleSuccessfulEvent.
	 */
	private final String KEY_ACCOUNT = "account";
	private final String KEY_PASSWORD = "password";
	private CustomerHandler mHandler;
	
	/**
	 * The Handler is created with no explicit Looper, so it binds to the thread constructing the
	 * activity (the main thread); messages sent from the login thread are therefore handled on the
	 * UI thread.
	 */
	public LoginActivity(){
		mHandler = new CustomerHandler(this);
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews(){
		setContentView(R.layout.activity_login);
		
		mRequestStateView = (RequestStateView)findViewById(R.id.net_state_view);
		
		// Tells the state view which layout to hide and restore when it switches between request
		// and content states.
		mRequestStateView.setContentViewId(R.id.login_layout);
		
		mUsername = (EditText)findViewById(R.id.user_name);
		mPassword = (EditText)findViewById(R.id.user_password);
		mConfirmBtn = (Button)findViewById(R.id.btn_confirm);
		
		// Prefills the account field from the "login" preference file; a null or empty value
		// leaves the field blank.
		String userAccount = 
				PreferenceUtils.getString(this, "login", KEY_ACCOUNT, null);
		if(!StringUtils.isNullOrEmpty(userAccount)){
			mUsername.setText(userAccount);
		}
		mRequestStateView.setRequestText(getString(R.string.is_logining));
	}
	
	private void initListener(){
		mConfirmBtn.setOnClickListener(new ClickListener());
		mRequestStateView.setOnRetryListener(new RetryListener());
	}
	
	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_confirm : 
				 startLoginThread();  
			}
			
		}
	}
	
	/**
	 * Does nothing but toast when there is no connectivity. Otherwise it validates the input,
	 * starts the login thread, then switches the view to its request state; the keyboard is hidden
	 * whether or not validation passed.
	 */
	private void startLoginThread(){
		if(!NetworkUtils.isConnectivityActive(this)){
			ToastUtils.showToast(this, R.string.network_is_disconnected);
		}else{
			String account = mUsername.getText().toString();
	        String password = mPassword.getText().toString();
	        if(isLegalData(account, password)){
	        	Thread loginThread = new Thread(new LoginRunnable(account, password));
		        loginThread.start();
		        mRequestStateView.showRequestStatus();
	        }
	        SoftKeyboardUtils.hideSystemKeyBoard(this,mConfirmBtn);
		}
	}
	
	/**
	 * The account is checked before the password, so with both empty only the username_null toast
	 * appears; returns true only when both are non-empty.
	 */
	private boolean isLegalData(String account, String password) {
		boolean legal = false;
        if (StringUtils.isNullOrEmpty(account)) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.username_null),
                    Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isNullOrEmpty(password)) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.password_null),
                    Toast.LENGTH_SHORT).show();
        } else {
            legal = true;
        }
        return legal;
    }
	
	/**
	 * Retry does not resend the login; it only brings the form back so the user can submit again.
	 */
	private class RetryListener implements RequestStateView.OnRetryListener{
		@Override
		public void onClick() {
			mRequestStateView.showSuccessfulStatus();
		}
	}
	
	/**
	 * Holds the field values read at click time; run executes on the login thread.
	 */
	private class LoginRunnable implements Runnable{
		private String mAccount;
		private String mPassword; 
		public LoginRunnable(String account,String password){
			this.mAccount = account;
			this.mPassword = password;
		}
		
		@Override
		public void run() {
			LoginInfomation(mAccount, mPassword);
		}
	}
	
	/**
	 * Runs on the login thread and makes a blocking login call. A non-null result with code 1
	 * sends EVENT_LOGIN_OK, with loginResult.mData as obj and the credentials in the Bundle. Any
	 * other case sends EVENT_LOGIN_ERROR with the whole result, which may be null. Exactly one
	 * message is sent per attempt.
	 */
	private void LoginInfomation(String account, String password) {
		ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(this);
        LoginResultDetail.LoginData loginResult = client.login(account, password);
        Message msg = null;
        if (loginResult != null && loginResult.mResultCode == 1) {
        	Bundle data = new Bundle();
        	data.putString(KEY_ACCOUNT, account);
        	data.putString(KEY_PASSWORD,password);
            // If mData is null, the message still has what EVENT_LOGIN_OK, but the handler's
            // null-obj branch treats it as a plain failure.
            msg = mHandler.obtainMessage(EVENT_LOGIN_OK, loginResult.mData);
            msg.setData(data);
        } else{
        	msg = mHandler.obtainMessage(EVENT_LOGIN_ERROR, loginResult);
        }
        msg.sendToTarget();
    }
	
	/**
	 * Holds the activity weakly so a queued message does not keep a destroyed activity reachable;
	 * once it is collected, the message is dropped. A null obj (a null result or a null mData)
	 * shows login_failed whatever the what code is.
	 */
	private static class CustomerHandler extends Handler{
		private WeakReference<LoginActivity> mActivityRef;
		public CustomerHandler(LoginActivity activity){
			mActivityRef = new WeakReference<LoginActivity>(activity);
		}
		
		public void handleMessage(Message msg) {
			LoginActivity activity = mActivityRef.get();
			if(activity != null){
				if(msg.obj == null){
					Toast.makeText(activity,R.string.login_failed, Toast.LENGTH_SHORT).show();
					activity.mRequestStateView.showSuccessfulStatus();
				}else{
					if(msg.what == activity.EVENT_LOGIN_OK){
						// OK messages carry the mData payload, which is cast here to
						// LoginResultDetail.
						LoginResultDetail loginResultDetail = (LoginResultDetail) msg.obj;
						activity.handleSuccessfulEvent(msg.getData(), loginResultDetail);
					}else if(msg.what == activity.EVENT_LOGIN_ERROR){
						LoginResultDetail.LoginData loginResult = (LoginResultDetail.LoginData) msg.obj;
						activity.handleErrorEvent(loginResult.mResultCode);
					}
					
				}
			}
		}
	}
	
	/**
	 * Blocking network call, run only on the thread started by PushServiceRunnable.
	 */
	private void bindPushService(){
		ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(this);
		client.bindPushService(AVInstallation.getCurrentInstallation().getInstallationId());
	}
	
	private class PushServiceRunnable implements Runnable{
		 @Override
		public void run() {
			bindPushService();
		}
	}
	
	/**
	 * Callback for saving the current installation. On success it starts a thread that binds the
	 * installation id. On failure it saves again with itself as the callback, repeating until a
	 * save succeeds.
	 */
	private class PushCallback extends SaveCallback{
		@Override
		public void done(AVException e) {
			if (e == null) {
				Thread pushThread = new Thread(new PushServiceRunnable());
				pushThread.start();
	        } else {
	        	AVInstallation.getCurrentInstallation().saveInBackground(this);
	        }
		}
	}
	
	/**
	 * The department id is the first entry of depts, or empty when the list is empty. Credentials,
	 * department and the whole result as JSON are stored, and then the application is marked
	 * logged in. Saving the installation starts the push binding chain, and MainActivity becomes
	 * the default push target. The caller receives RESULT_OK.
	 */
	private void handleSuccessfulEvent(Bundle data,
			LoginResultDetail loginResultDetail){
		String departmentId = "";
		if(loginResultDetail.depts.size() > 0){
			departmentId = loginResultDetail.depts.get(0);
		}
		String loginInfo = GsonUtils.objectToJson(loginResultDetail);
		UserInfomationManager.saveUserInfomation(this, data.getString(KEY_ACCOUNT),
				data.getString(KEY_PASSWORD),departmentId,loginInfo);
		((CustomApplication)getApplication()).changeLoginStatus(true);
		SoftKeyboardUtils.hideSystemKeyBoard(this, mUsername);
        AVInstallation.getCurrentInstallation().saveInBackground(new PushCallback());
        PushService.setDefaultPushCallback(this, MainActivity.class);
        setResult(RESULT_OK);
        finish();
	}
	
	/**
	 * Code 112 shows login_user_null, while 101, 113 and every other code show
	 * login_password_error. The application is marked logged out and the form is shown again.
	 */
	private void handleErrorEvent(int resultCode){
		if(resultCode == 101){
			Toast.makeText(this, R.string.login_password_error, Toast.LENGTH_SHORT).show();
		}else if(resultCode == 112){
			Toast.makeText(this, R.string.login_user_null,Toast.LENGTH_SHORT ).show();
		}else if(resultCode == 113){
			Toast.makeText(this, R.string.login_password_error, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, R.string.login_password_error, Toast.LENGTH_SHORT).show();
		}
		((CustomApplication)getApplication()).changeLoginStatus(false);
		mRequestStateView.showSuccessfulStatus();
	}
	
}
