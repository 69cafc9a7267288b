/*
 * Sets up process-wide services when the app starts and runs the startup login. onCreate
 * initializes the Baidu map SDK, AVOSCloud, the Weixin API and the image loader, clears the
 * "download" preferences, and starts login on a worker thread. The worker posts the result to
 * CustomHandler, which calls handleLoginEvent on the handler's thread. That method stores or
 * clears user data and sets mIsLogined; on success it also saves the push installation, whose
 * callback binds it on another thread. Every handled login event ends in a package-local
 * broadcast, and isLogined reads the flag together with the saved credentials.
 */
package com.belnemex.hnzyydx;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.baidu.mapapi.SDKInitializer;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.LoginResultDetail;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.UserInfomationManager;
import com.belnemex.hnzyydx.framework.activity.MainActivity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class CustomApplication extends Application {
    private final String AVOSCLOUD_APP_ID = "YOUR_AVOSCLOUD_APP_ID";
    private final String AVOSCLOUD_APP_KEY = "YOUR_AVOSCLOUD_APP_KEY";

    /**
     * Message codes carried in Message.what from login to CustomHandler.
     */
    private final int EVENT_LOGIN_OK = 1;
    private final int EVENT_LOGIN_ERROR = 2;

    /**
     * Created in the constructor, so it is bound to the looper of the thread that constructs the
     * application, and login results are handled there rather than on the login thread.
     */
    private CustomHandler mHandler;

    /**
     * Set only through changeLoginStatus; isLogined also checks the stored credentials before
     * trusting it.
     */
    private boolean mIsLogined;
    private IWXAPI mWeixinApi;

    public CustomApplication() {
        mIsLogined = false;
        mHandler = new CustomHandler(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SDKInitializer.initialize(getApplicationContext());

        AVOSCloud.initialize(this, AVOSCLOUD_APP_ID, AVOSCLOUD_APP_KEY);
        AVOSCloud.setDebugLogEnabled(false);
        // client.login returns its result directly, so it runs on its own thread and onCreate goes
        // on without waiting for it.
        startLoginThread();

        registerWeixin();

        initImageLoader();
        PreferenceUtils.removeAll(this, "download");
    }

    public void changeLoginStatus(boolean loginResult) {
        mIsLogined = loginResult;
    }

    /**
     * Completion callback for saving the push installation: on success it binds the installation
     * id on a new thread; on failure it passes itself to saveInBackground again, so saving repeats
     * until one attempt succeeds.
     */
    private class PushCallback extends SaveCallback {

        @Override
        public void done(AVException exception) {
            if (exception == null) {
                Thread thread = new Thread(new PushServiceRunnable());
                thread.start();
            } else {
                AVInstallation.getCurrentInstallation().saveInBackground(this);
            }
        }
    }

    private void startLoginThread() {
        Thread thread = new Thread(new LoginRunnable());
        thread.start();
    }

    private class LoginRunnable implements Runnable {

        @Override
        public void run() {
            login();
        }
    }

    private void initImageLoader() {
        // ImageLoader is a shared singleton, so this check keeps init from running a second time.
        if (!ImageLoader.getInstance().isInited()) {
            // Create global configuration and initialize ImageLoader with this configuration
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_picture_loading)
                    .showImageOnFail(R.drawable.ic_picture_loadfailed).cacheInMemory(true)
                    .cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(false)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // Caches hold 2 * 1024 * 1024 = 2 MB in memory and up to 50 * 1024 * 1024 = 50 MB or
            // 100 files on disk; LIFO order loads the most recently requested images first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .memoryCacheExtraOptions(400, 400).diskCacheExtraOptions(400, 400, null)
                    .threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY)
                    .tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                    .diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(this, true)))
                    .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).imageDownloader(new BaseImageDownloader(this))
                    .imageDecoder(new BaseImageDecoder(false))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .defaultDisplayImageOptions(defaultOptions).build();
            ImageLoader.getInstance().init(config);
        }
    }

    private void login() {
        ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(this);
        LoginResultDetail.LoginData loginResult = client.login();

        Message message = null;
        // Only result code 1 counts as success; a null result or any other code goes out as
        // EVENT_LOGIN_ERROR, with the possibly null result as msg.obj.
        if (loginResult != null && loginResult.mResultCode == 1) {
            message = mHandler.obtainMessage(EVENT_LOGIN_OK, loginResult);
        } else {
            message = mHandler.obtainMessage(EVENT_LOGIN_ERROR, loginResult);
        }

        // Hands the result to CustomHandler instead of calling handleLoginEvent here, so user data
        // and the flag change on the handler's thread.
        message.sendToTarget();
    }

    private void handleLoginEvent(boolean loginResult, LoginResultDetail.LoginData loginData) {
        if (loginResult) {
            // A success without data saves nothing, leaves mIsLogined as it was and registers no
            // push, but the broadcast below is still sent.
            if (loginData.mData != null) {
                UserInfomationManager.saveLoginInfo(this, GsonUtils.objectToJson(loginData.mData));
                changeLoginStatus(true);

                AVInstallation.getCurrentInstallation().saveInBackground(new PushCallback());
                PushService.setDefaultPushCallback(this, MainActivity.class);
            }
        } else {
            // A server reply that is not a success clears the stored user data and opening day and
            // marks the user logged out.
            if (loginData != null) {
                UserInfomationManager.deleteUserInfomation(this);
                UserInfomationManager.deleteOpeningDay(this);
                changeLoginStatus(false);
            } else {
                // No response from the server: still treated as logged in
                changeLoginStatus(true);
            }
        }

        // Reached after every branch, so receivers learn that startup login finished; setPackage
        // limits delivery to this app.
        Intent intent = new Intent("com.belnemex.officailapp.login");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * True only when the flag is set and both account and password are non-empty in the "login"
     * preferences; for example, the flag true with an empty password gives false.
     */
    public boolean isLogined() {
        boolean result = mIsLogined;
        if (result) {
            String account = PreferenceUtils.getString(this, "login", "account", null);
            String password = PreferenceUtils.getString(this, "login", "password", null);
            result = !(StringUtils.isNullOrEmpty(account) || StringUtils.isNullOrEmpty(password));
        }
        return result;
    }

    private void registerWeixin() {
        mWeixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID");
    }

    private class PushServiceRunnable implements Runnable {

        @Override
        public void run() {
            bindPushService();
        }
    }

    /**
     * Runs on the thread started by PushCallback, after the installation has been saved, and sends
     * its installation id to the server.
     */
    private void bindPushService() {
        ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(this);
        client.bindPushService(AVInstallation.getCurrentInstallation().getInstallationId());
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the application alive; if it
     * has been collected, the message is dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<CustomApplication> mApplicationRef;

        public CustomHandler(CustomApplication application) {
            mApplicationRef = new WeakReference<CustomApplication>(application);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomApplication application = mApplicationRef.get();
            if (application != null) {
                // Codes other than the two login events are ignored; msg.obj may be null for
                // EVENT_LOGIN_ERROR.
                if (msg.what == application.EVENT_LOGIN_OK) {
                    application.handleLoginEvent(true, (LoginResultDetail.LoginData) msg.obj);
                } else if (msg.what == application.EVENT_LOGIN_ERROR) {
                    application.handleLoginEvent(false, (LoginResultDetail.LoginData) msg.obj);
                }
            }
        }
    }
}
