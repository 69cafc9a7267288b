/*
 * Shows an examinee's admission details for one mission and lets the examinee confirm them.
 * onCreate reads the mission code and examinee number from the launching intent, builds the views
 * and starts a worker thread that queries the details. Each worker posts a Message to
 * CustomerHandler, which runs on the UI thread and picks handlerAdmissionDetail or handlerConfirm
 * by event code. RequestStateView switches between the no-network, loading, failed and success
 * states, and a retry tap or a later onResume re-runs the query. A successful confirmation shows a
 * toast and closes the screen two seconds later.
 */
package com.belnemex.hnzyydx.yx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.AdmissionDetail;
import com.belnemex.hnzyydx.common.http.data.JsonData;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.utils.NetworkUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.common.widget.CustmoerEditView;
import com.belnemex.hnzyydx.common.widget.RequestStateView;
import com.belnemex.hnzyydx.yx.barCode.activity.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class InfoConfrimActivity extends Activity {
    private CustmoerEditView mNameEidt;
    private Button mConfrimBtn;
    private CustmoerEditView mExamineeNumberEdit;
    private CustmoerEditView mIdEdit;
    private CustmoerEditView mDepartmentEdit;
    private CustmoerEditView mClassEdit;
    private TextView mMissionAction;
    private ImageView mConfrimCompleted;
    /**
     * Message codes posted by the two runnables and matched in CustomerHandler; the static handler
     * reads them through its activity reference.
     */
    private final int EVENT_INFO_OK = 1;
    private final int EVENT_INFO_ERROR = 2;
    private final int EVENT_CONFRIM_OK = 3;
    private final int EVENT_CONFRIM_ERROR = 4;
    /**
     * Delay in milliseconds between a successful confirmation and finishing, so the toast can be
     * seen first.
     */
    private final int DEALY_FINISH = 2000;

    private String mExamineeNumber;
    private String mMissionCode;
    private RequestStateView mRequestStateView;
    /**
     * onResume runs right after onCreate, and this flag stops that first onResume from starting a
     * second query while the onCreate one is still running.
     */
    private boolean mIsFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the launching intent to carry extras, because getExtras() is dereferenced
        // directly.
        mMissionCode = getIntent().getExtras().getString(CaptureActivity.KEY_MISSION_CODE);
        mExamineeNumber = getIntent().getExtras().getString(
                CaptureActivity.KEY_EXAMINEE_NUMBER);
        initView();
        queryAdmissionDetail();
        mIsFirst = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A later resume re-queries only when the last attempt ended in the no-network state; a
        // loaded or failed screen is left as it is.
        if (!mIsFirst && mRequestStateView.isShowNetworkState()) {
            queryAdmissionDetail();
        }
        mIsFirst = false;
    }

    private void initView() {
        setContentView(R.layout.yx_activity_info_confirm);
        mMissionAction = (TextView) findViewById(R.id.mission_action);
        mNameEidt = (CustmoerEditView) findViewById(R.id.student_name_edit);
        mExamineeNumberEdit = (CustmoerEditView) findViewById(R.id.examinee_number_edit);
        mIdEdit = (CustmoerEditView) findViewById(R.id.id_edit);
        mDepartmentEdit = (CustmoerEditView) findViewById(R.id.department_edit);
        mClassEdit = (CustmoerEditView) findViewById(R.id.class_edit);
        mConfrimBtn = (Button) findViewById(R.id.confirm_button);
        mConfrimCompleted = (ImageView) findViewById(R.id.confrim_completed_image);
        mRequestStateView = (RequestStateView) findViewById(R.id.request_state);
        mRequestStateView.setContentViewId(R.id.info_layout);
        mConfrimCompleted.setVisibility(View.GONE);
        mRequestStateView.setOnRetryListener(new RequestStateView.OnRetryListener() {

            @Override
            public void onClick() {
                queryAdmissionDetail();
            }
        });
    }

    /**
     * Dispatches button taps by view id; back and cancel both close the screen, and confirm starts
     * the confirmation request.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.cancel_button:
                finish();
                break;
            case R.id.confirm_button:
                queryConfirmAdmissionMatter();
                break;
            default:
                break;
        }
    }

    /**
     * With no connectivity it shows the network state and sends no request. Otherwise it starts
     * the query on a new thread and shows the loading state, and the result arrives later through
     * mHandler.
     */
    private void queryAdmissionDetail() {
        if (!NetworkUtils.isConnectivityActive(InfoConfrimActivity.this)) {
            mRequestStateView.showNetWorkStatus();
        } else {
            Thread thread = new Thread(new AdmissionDetailRunnable());
            thread.start();
            mRequestStateView.showRequestStatus();
        }
    }

    /**
     * Each field goes through getLegalString before display. Status 0 means not yet confirmed, so
     * the button is enabled and the completed badge hidden; any other status disables the button
     * and shows the badge. A successful response whose data is null is shown as a failure.
     */
    private void handlerAdmissionDetail(boolean isSuccessful, AdmissionDetail admissionDetail) {
        if (isSuccessful) {
            if (admissionDetail != null) {
                mMissionAction.setText(StringUtils.getLegalString(admissionDetail.taskName));
                mNameEidt.setAttrValueText(StringUtils.getLegalString(admissionDetail.fullName));
                mExamineeNumberEdit.setAttrValueText(StringUtils
                        .getLegalString(admissionDetail.testNo));
                mIdEdit.setAttrValueText(StringUtils.getLegalString(admissionDetail.idCard));
                mDepartmentEdit.setAttrValueText(StringUtils
                        .getLegalString(admissionDetail.majors));
                mClassEdit.setAttrValueText(StringUtils.getLegalString(admissionDetail.className));
                mConfrimBtn.setEnabled(admissionDetail.status == 0);
                mConfrimCompleted.setVisibility(admissionDetail.status == 0 ? View.GONE
                        : View.VISIBLE);
                mRequestStateView.showSuccessfulStatus();
            } else {
                mRequestStateView.showFailedStatus();
            }

        } else {
            mRequestStateView.showFailedStatus();

        }
    }

    /**
     * Starts the confirm call on a new thread with no connectivity check or loading state; the
     * outcome reaches handlerConfirm via mHandler.
     */
    private void queryConfirmAdmissionMatter() {
        Thread thread = new Thread(new ConfirmAdmissionMatterRunnable());
        thread.start();
    }

    /**
     * On success the toast shows at once and finish runs DEALY_FINISH (2000 ms) later from the
     * Timer's own thread. The task then cancels its timer so that thread ends.
     */
    private void handlerConfirm(boolean isSuccessful) {
        if (isSuccessful) {
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    finish();
                    timer.cancel();
                }
            };
            timer.schedule(task, DEALY_FINISH);
            ToastUtils.showToast(this, R.string.confrim_success);
        } else {
            ToastUtils.showToast(this, R.string.confrim_failed);
        }
    }

    /**
     * Runs on a worker thread and makes a synchronous detail request. EVENT_INFO_OK, carrying
     * mData, is posted only when the result is non-null and mResultCode is 1; a null result or any
     * other code posts EVENT_INFO_ERROR.
     */
    private class AdmissionDetailRunnable implements Runnable {

        @Override
        public void run() {
            ZteSynHttpClient httpClient = HttpClientFactory
                    .buildSynHttpClient(InfoConfrimActivity.this);
            AdmissionDetail.AdmissionDetailData resultData = httpClient.queryAdmissionDetail(mExamineeNumber,
                    mMissionCode);
            Message msg;
            if (resultData != null && resultData.mResultCode == 1) {
                msg = mHandler.obtainMessage(EVENT_INFO_OK, resultData.mData);
            } else {
                msg = mHandler.obtainMessage(EVENT_INFO_ERROR);
            }
            msg.sendToTarget();
        }
    }

    /**
     * Same pattern for the confirm call: success only when the result is non-null with mResultCode
     * 1, and no payload is sent in either case.
     */
    private class ConfirmAdmissionMatterRunnable implements Runnable {

        @Override
        public void run() {
            ZteSynHttpClient httpClient = HttpClientFactory
                    .buildSynHttpClient(InfoConfrimActivity.this);
            JsonData.StringData resultData = httpClient.confirmAdmissionMatter(mExamineeNumber, mMissionCode);
            Message msg;
            if (resultData != null && resultData.mResultCode == 1) {
                msg = mHandler.obtainMessage(EVENT_CONFRIM_OK);
            } else {
                msg = mHandler.obtainMessage(EVENT_CONFRIM_ERROR);
            }
            msg.sendToTarget();
        }

    }

    /**
     * Created while the activity is constructed, so it is bound to the UI thread's looper that the
     * workers post into.
     */
    private CustomerHandler mHandler = new CustomerHandler(this);

    /**
     * Holds the activity only weakly, so queued messages don't keep a destroyed activity
     * reachable; a message arriving after the activity has been collected is dropped.
     */
    private static class CustomerHandler extends Handler {
        private WeakReference<InfoConfrimActivity> mActivityRef;

        public CustomerHandler(InfoConfrimActivity activity) {
            mActivityRef = new WeakReference<InfoConfrimActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InfoConfrimActivity activity = mActivityRef.get();
            if (activity != null) {
                if (msg.what == activity.EVENT_INFO_OK) {
                    activity.handlerAdmissionDetail(true, (AdmissionDetail) msg.obj);
                } else if (msg.what == activity.EVENT_CONFRIM_OK) {
                    activity.handlerConfirm(true);
                } else if (msg.what == activity.EVENT_INFO_ERROR) {
                    activity.handlerAdmissionDetail(false, null);
                } else if (msg.what == activity.EVENT_CONFRIM_ERROR) {
                    activity.handlerConfirm(false);
                }
            }
        }
    };
}
