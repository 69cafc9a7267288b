/*
 * Shows the user's registration items with a total and a count of finished ones, loaded on a
 * background thread and delivered back through a handler. queryAdmissionMatter checks connectivity
 * and starts AdmissionMatterRunnable. The runnable posts a success or error message to
 * CustomerHandler, which calls handleAdmissionMatter to fill the adapter and switch the
 * RequestStateView. A broadcast receiver, registered while the view exists, reacts to push
 * messages by showing CompleteDialog, whose dismissal reloads the list, and to connectivity
 * changes by retrying after a network error. A code icon opens MissionCodeDialog when the user has
 * a test number.
 */
package com.belnemex.hnzyydx.yx.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.hnzyydx.Manifest;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.AdmissionMatter;
import com.belnemex.hnzyydx.common.http.data.AdmissionMatter.AdmissionMatterData;
import com.belnemex.hnzyydx.common.http.data.AdmissionMatter.AdmissionMatterList;
import com.belnemex.hnzyydx.common.http.data.LoginResultDetail;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.common.utils.NetworkUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.UserInfomationManager;
import com.belnemex.hnzyydx.common.widget.RequestStateView;
import com.belnemex.hnzyydx.common.widget.RequestStateView.OnRetryListener;
import com.belnemex.hnzyydx.yx.adapter.AdmissionMatterAdapter;
import com.belnemex.hnzyydx.yx.dialog.CompleteDialog;
import com.belnemex.hnzyydx.yx.dialog.MissionCodeDialog;
import com.belnemex.hnzyydx.yx.pushService.PushMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 报到项目查询
 * 
 *
 */
public class AdmissionMatterFragment extends Fragment {
    
    /**
     * Message codes passed between AdmissionMatterRunnable and CustomerHandler; the handler reads
     * them through the fragment instance because they are instance fields.
     */
    private final int EVENT_MATTER_OK = 1;
    private final int EVENT_MATTER_ERROR = 2;
    
    /**
     * Starts as an empty list for the adapter and is replaced, not filled, by each successful
     * load.
     */
    private List<AdmissionMatter> mData;
    private AdmissionMatterAdapter mAdapter;
    private ListView mMissionView;
    private TextView mTotalCount;
    private TextView mMatterStatication;
    private View mMainView;
    private CustomerHandler mHandler;
    private ImageView mCodeImage;
    private LoginResultDetail mLoginDetail;
    private RequestStateView mRequestStateView;
    private MissionCodeDialog mCodeDialog;
    private CompleteDialog mCompleteDialog;
    private Receiver mReceiver;
    
    public AdmissionMatterFragment() {
        // Created in the constructor, so the handler is bound to the looper of the thread that
        // constructs the fragment, and handleMessage runs there rather than on the worker thread.
        mHandler = new CustomerHandler(this);
        mData = new ArrayList<AdmissionMatter>();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreation, so views are built and the first
        // query sent only once; later calls reuse mMainView.
        if (mMainView == null) {
            initViews(inflater, container);
            queryAdmissionMatter();
        }
        // Registered on every onCreateView and unregistered in onDestroyView, so the receiver is
        // active only while the view exists.
        registerReceiver();
        return mMainView;
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view may still be attached to the old container; detaching it lets the next
        // onCreateView hand it to a new parent without the child-already-has-a-parent error.
        ViewGroup parent = (ViewGroup)mMainView.getParent();
        if (parent != null) {
            parent.removeView(mMainView);
        }
        unregisterReceiver();
    }
    
    private void registerReceiver() {
        if (mReceiver == null) {
            mReceiver = new Receiver();
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            IntentFilter intentFilter = new IntentFilter("com.hnzyydx.pushMessage");
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Broadcasts matching this filter are delivered only from senders holding
            // Manifest.permission.PUSH_MESSAGE.
            activity.registerReceiver(mReceiver, intentFilter, Manifest.permission.PUSH_MESSAGE, null);
        }
    }
    
    private void unregisterReceiver() {
        if (mReceiver != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.unregisterReceiver(mReceiver);
            }
            mReceiver = null;
        }
    }
    
    private void initViews(LayoutInflater inflater, ViewGroup container) {
        mMainView = inflater.inflate(R.layout.yx_fragment_mission, container, false);
        mMissionView = (ListView)mMainView.findViewById(R.id.mission_list);
        mTotalCount = (TextView)mMainView.findViewById(R.id.mission_count);
        mMatterStatication = (TextView)mMainView.findViewById(R.id.matter_statication);
        mCodeImage = (ImageView)mMainView.findViewById(R.id.show_code_image);
        mRequestStateView = (RequestStateView)mMainView.findViewById(R.id.request_state);
        mRequestStateView.setContentViewId(R.id.content_area);
        
        mMissionView.addHeaderView(LayoutInflater.from(getActivity()).inflate(
                R.layout.yx_view_mission_head, mMissionView, false));
        mAdapter = new AdmissionMatterAdapter(getActivity(), mData);
        mMissionView.setAdapter(mAdapter);
        
        mCodeDialog = new MissionCodeDialog(getActivity());
        mCompleteDialog = new CompleteDialog(getActivity());
        mLoginDetail = UserInfomationManager.loadLocalInfomation(getActivity());
        // The code icon is hidden when there is no test number, since MissionCodeDialog would have
        // nothing to encode.
        mCodeImage.setVisibility(StringUtils.isNullOrEmpty(mLoginDetail.testNo) ? View.GONE
                : View.VISIBLE);
        
        mRequestStateView.setOnRetryListener(new OnRetryListener() {
            
            @Override
            public void onClick() {
                queryAdmissionMatter();
            }
        });
        
        mCodeImage.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mCodeDialog.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });
        
        // Each time the completion popup closes, the list is reloaded so the statuses and finished
        // count reflect the push.
        mCompleteDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                queryAdmissionMatter();
            }
        });
    }
    
    private void queryAdmissionMatter() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Without a connection no thread is started and the state view shows the network
            // status, which the connectivity receiver later checks before retrying.
            if (!NetworkUtils.isConnectivityActive(activity)) {
                mRequestStateView.showNetWorkStatus();
                return;
            }
            // Each query runs on a new thread, and its result comes back as a handler message.
            Thread thread = new Thread(new AdmissionMatterRunnable());
            thread.start();
            mRequestStateView.showRequestStatus();
        }
    }
    
    private int getFinishedMatterCount(List<AdmissionMatter> data) {
        int count = 0;
        for (AdmissionMatter admissionMatter : data) {
            // Status 1 counts as finished; for statuses [1, 0, 1] the result is 2.
            if (admissionMatter.status == 1) {
                ++count;
            }
        }
        return count;
    }
    
    private void handleAdmissionMatter(boolean success, AdmissionMatterList data) {
        Activity activity = getActivity();
        // A result arriving after the fragment has left its activity is dropped.
        if (activity == null) {
            return;
        }
        
        if (success) {
            // A null result or a missing or empty list shows the empty state and leaves the
            // previous data in place.
            if (data == null || (data != null && data.data == null) || data.data.size() <= 0) {
                mRequestStateView.showNothingStatus();
                return;
            }
            mData = data.data;
            // The adapter gets the new list. The total is its size and the statistic line formats
            // the finished count, so 5 items with 2 of status 1 show 5 and 2.
            mAdapter.SetData(mData);
            mTotalCount.setText(String.valueOf(mData.size()));
            mMatterStatication.setText(activity.getString(R.string.admission_statistication,
                    getFinishedMatterCount(mData)));
            mRequestStateView.showSuccessfulStatus();
        } else {
            mRequestStateView.showFailedStatus();
        }
    }
    
    private class AdmissionMatterRunnable implements Runnable {
        
        @Override
        public void run() {
            // Runs off the main thread, so the synchronous client blocks only this worker. Only
            // resultCode 1 counts as success; anything else, including a null response, posts the
            // error event.
            ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(getActivity());
            AdmissionMatterData data = client.queryAdmissionMatters();
            Message message;
            if (data != null && data.mResultCode == 1) {
                // The payload travels in msg.obj and is cast back to AdmissionMatterList in
                // handleMessage.
                message = mHandler.obtainMessage(EVENT_MATTER_OK, data.mData);
            } else {
                message = mHandler.obtainMessage(EVENT_MATTER_ERROR);
            }
            message.sendToTarget();
        }
    }
    
    private static class CustomerHandler extends Handler {
        
        /**
         * The weak reference means a pending message does not keep a destroyed fragment alive;
         * once it has been collected, messages are ignored.
         */
        private WeakReference<AdmissionMatterFragment> mFragmentRef;
        
        public CustomerHandler(AdmissionMatterFragment fragment) {
            mFragmentRef = new WeakReference<AdmissionMatterFragment>(fragment);
        }
        
        @Override
        public void handleMessage(Message msg) {
            AdmissionMatterFragment fragment = mFragmentRef.get();
            if (fragment == null) {
                return;
            }
            
            if (msg.what == fragment.EVENT_MATTER_OK) {
                fragment.handleAdmissionMatter(true, (AdmissionMatterList)msg.obj);
            } else if (msg.what == fragment.EVENT_MATTER_ERROR) {
                fragment.handleAdmissionMatter(false, null);
            }
        }
    }
    
    /**
     * 接收完成报到项目和网络连接状态 的广播的接收器
     *
     */
    private class Receiver extends BroadcastReceiver {
        
        /*
         * (non-Javadoc)
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.hnzyydx.pushMessage")) {
                // The code popup is closed first so that the completion popup is the one on
                // screen.
                mCodeDialog.dismiss();
                String dataRecieve = intent.getExtras().getString("data");
                // The push payload is JSON in the "data" extra; if parsing gives null, no popup is
                // shown.
                PushMessage message = GsonUtils.parseJson(dataRecieve, PushMessage.class);
                if (message != null) {
                    mCompleteDialog.setMissionName(StringUtils.getLegalString(message.matterName));
                    mCompleteDialog.showAtLocation(mMissionView, Gravity.CENTER, 0, 0);
                    mCompleteDialog.showAtLocation(mMainView, Gravity.CENTER, 0, 0);
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Retries only when the last query stopped for lack of network and a connection is
                // now active, so ordinary connectivity changes do not trigger reloads.
                if (mRequestStateView.isShowNetworkState() && NetworkUtils.isConnectivityActive(context)) {
                    queryAdmissionMatter();
                }
            }
        }
    }
}
