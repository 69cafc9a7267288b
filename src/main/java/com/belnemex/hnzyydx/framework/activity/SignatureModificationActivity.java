/*
 * Edits the user's nickname and signature. onCreate fills the two fields from the launching
 * intent; confirming runs startUpdate, which validates input, shows the request status and sends
 * the update from a worker thread. The reply travels back through CustomHandler as a message to
 * the main thread. There handleUpdateResult updates the cached login details and returns the texts
 * to the caller on success, or shows an error toast otherwise.
 */
package com.belnemex.hnzyydx.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.JsonData;
import com.belnemex.hnzyydx.common.http.data.LoginResultDetail;
import com.belnemex.hnzyydx.common.http.data.RequestResult;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.http.params.UpdatingPersonalInfoParams;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.common.utils.NetworkUtils;
import com.belnemex.hnzyydx.common.utils.SoftKeyboardUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.common.utils.UserInfomationManager;
import com.belnemex.hnzyydx.common.widget.RequestStateView;

import java.lang.ref.WeakReference;

/**
 * 修改昵称和签名: 收到"nickname"和"Signature", 保存到服务器和本地的登录信息后, 带着它们返回RESULT_OK
 */
public class SignatureModificationActivity extends Activity {

    /** The signature's key, as MainActivity and PersonalInfoActivity put it ("Signature", not MainActivity.KEY_SIGNATRUE) */
    public static final String KEY_SIGNATURE = "Signature";

    /**
     * The only message what that CustomHandler acts on; others are ignored.
     */
    private static final int EVENT_UPDATE_RESULT = 1;

    private EditText mNicknameEdit;
    private EditText mSignatureEdit;
    private RequestStateView mRequestStateView;
    /**
     * Created while the activity is constructed on the main thread, so replies are handled there;
     * it holds the activity weakly.
     */
    private final CustomHandler mHandler = new CustomHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_modification);
        mNicknameEdit = (EditText) findViewById(R.id.user_nickname);
        mSignatureEdit = (EditText) findViewById(R.id.user_signature);
        mRequestStateView = (RequestStateView) findViewById(R.id.net_state_view);
        mRequestStateView.setContentViewId(R.id.eidt_layout);
        mNicknameEdit.setText(StringUtils.getLegalString(getIntent().getStringExtra(MainActivity.KEY_NICKNAME)));
        mSignatureEdit.setText(StringUtils.getLegalString(getIntent().getStringExtra(KEY_SIGNATURE)));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back image leaves without saving; the only other registered view, the
                // confirm image, starts the update.
                if (v.getId() == R.id.back_image) {
                    finish();
                } else {
                    startUpdate();
                }
            }
        };
        findViewById(R.id.back_image).setOnClickListener(listener);
        findViewById(R.id.confirm_image).setOnClickListener(listener);
    }

    private void startUpdate() {
        // Both texts are trimmed, so a nickname of only spaces is rejected as empty; an empty
        // signature is allowed.
        final String nickname = mNicknameEdit.getText().toString().trim();
        final String signature = mSignatureEdit.getText().toString().trim();
        // With no connectivity or an empty nickname, only a toast appears and no request is sent.
        if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, R.string.network_is_disconnected);
        } else if (StringUtils.isNullOrEmpty(nickname)) {
            ToastUtils.showToast(this, R.string.unlegal_nickname);
        } else {
            SoftKeyboardUtils.hideSystemKeyBoard(this, mNicknameEdit);
            mRequestStateView.showRequestStatus();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UpdatingPersonalInfoParams params = new UpdatingPersonalInfoParams();
                    params.setNickName(nickname);
                    params.setDescription(signature);
                    JsonData.StringData result = HttpClientFactory.buildSynHttpClient(
                            SignatureModificationActivity.this).updatePersonalInfo(params);
                    // A null response becomes -1 in arg1; the trimmed texts travel in obj, so the
                    // handler saves exactly what was sent even if the fields changed meanwhile.
                    mHandler.obtainMessage(EVENT_UPDATE_RESULT, result == null ? -1 : result.mResultCode, 0,
                            new String[]{nickname, signature}).sendToTarget();
                }
            }).start();
        }
    }

    private void handleUpdateResult(int resultCode, String nickname, String signature) {
        // The status view leaves its request state after every reply; on failure only a toast
        // follows and the user stays here to retry.
        mRequestStateView.showSuccessfulStatus();
        if (resultCode == RequestResult.RESULT_OK) {
            LoginResultDetail detail = UserInfomationManager.loadLocalInfomation(this);
            // Without local login data the server change still stands and the result is still
            // returned; only the local copy is skipped.
            if (detail != null) {
                detail.nickName = nickname;
                detail.description = signature;
                UserInfomationManager.saveLoginInfo(this, GsonUtils.objectToJson(detail));
            }
            ToastUtils.showToast(this, R.string.update_nickname_successfully);
            Intent data = new Intent();
            // Same keys as the incoming extras, so the caller reads the new values back under the
            // keys it passed.
            data.putExtra(MainActivity.KEY_NICKNAME, nickname);
            data.putExtra(KEY_SIGNATURE, signature);
            setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == RequestResult.RESULT_ILLEGAL_KEYWORD) {
            ToastUtils.showToast(this, R.string.illegal_keywords);
        } else {
            ToastUtils.showToast(this, R.string.error_update_nickname);
        }
    }

    private static class CustomHandler extends Handler {
        private final WeakReference<SignatureModificationActivity> mActivity;

        CustomHandler(SignatureModificationActivity activity) {
            mActivity = new WeakReference<SignatureModificationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SignatureModificationActivity activity = mActivity.get();
            // Replies arriving after the activity is gone are dropped; texts[0] is the nickname
            // and texts[1] the signature, the order startUpdate packs them.
            if (activity != null && msg.what == EVENT_UPDATE_RESULT) {
                String[] texts = (String[]) msg.obj;
                activity.handleUpdateResult(msg.arg1, texts[0], texts[1]);
            }
        }
    }
}
