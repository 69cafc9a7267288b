/*
 * Shows the teacher's admission matters as a grid, and opens the scanner screen with the tapped
 * matter's id. queryAdmissionMatter is the single load path. When offline it only shows the
 * network state. Otherwise it draws any cached JSON from preferences at once, or shows the request
 * state when there is no cache, and then starts a background thread. That thread fetches fresh
 * data and posts it to CustomerHandler, which calls handleAdmissionMatter on the main thread. A
 * non-empty result both refreshes the grid and overwrites the cache.
 */
package com.belnemex.hnzyydx.yx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.AdmissionMatter;
import com.belnemex.hnzyydx.common.http.data.AdmissionMatter.AdmissionMatterData;
import com.belnemex.hnzyydx.common.http.data.AdmissionMatter.AdmissionMatterList;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.common.utils.NetworkUtils;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.widget.RequestStateView;
import com.belnemex.hnzyydx.yx.adapter.TeacherMissionAdatper;
import com.belnemex.hnzyydx.yx.barCode.activity.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TeacherMissionActivity extends Activity {

    /**
     * Message codes shared by the worker thread and the handler; the handler compares them through
     * the activity instance because they are instance fields.
     */
    private final int EVENT_MATTER_OK = 1;
    private final int EVENT_MATTER_ERROR = 2;


    /**
     * Built during field initialisation, so the handler is bound to the thread that constructs the
     * activity, the main thread, and handleMessage runs there.
     */
    private CustomerHandler mHandler = new CustomerHandler(this);
    private GridView mMissionGrid;
    private TeacherMissionAdatper mAdapter;
    private RequestStateView mRequestStateView;

    private List<AdmissionMatter> mData = new ArrayList<AdmissionMatter>();
    /**
     * Blocks the onResume that follows onCreate from querying a second time; onCreate already
     * loaded the data.
     */
    private boolean mIsFirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        queryAdmissionMatter();
        mIsFirst = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first resume, data is requeried only when the state view still shows the
        // network state, for example after leaving the screen while offline.
        if(!mIsFirst) {
            if(mRequestStateView.isShowNetworkState()) {
                queryAdmissionMatter();
            }
        }
        mIsFirst = false;
    }

    private void initView() {
        setContentView(R.layout.yx_activity_teacher);
        mMissionGrid = (GridView) findViewById(R.id.mission_list);
        mRequestStateView = (RequestStateView) findViewById(R.id.request_state);
        mRequestStateView.setContentViewId(R.id.mission_list);
        mAdapter = new TeacherMissionAdatper(this);
        mMissionGrid.setAdapter(mAdapter);
        mMissionGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position comes from the grid, so it is inside the adapter's current list.
                AdmissionMatter admissionMatter = mAdapter.getItem(position);
                Intent intent = new Intent(TeacherMissionActivity.this, CaptureActivity.class);
                intent.putExtra(CaptureActivity.KEY_MISSION_CODE, admissionMatter.id);
                startActivity(intent);
            }
        });

        mRequestStateView.setOnRetryListener(new RequestStateView.OnRetryListener() {

            @Override
            public void onClick() {
                queryAdmissionMatter();
            }
        });
    }

    public void backFinish(View v){
        finish();
    }

    private void queryAdmissionMatter() {
        // Offline means no cache is shown and no thread is started.
        if(!NetworkUtils.isConnectivityActive(this)) {
            mRequestStateView.showNetWorkStatus();
        }else {
            // Cache entry written by handleAdmissionMatter; null or empty means nothing has been
            // stored yet.
            String jsonData = PreferenceUtils.getString(this,
                    "DataCache",
                    "TeacherMissionCache", null);

            if (StringUtils.isNullOrEmpty(jsonData)) {
                mRequestStateView.showRequestStatus();
            } else {
                // Cached data takes the success path, so a cache that parses to null or to an
                // empty list shows the "nothing" state.
                handleAdmissionMatter(true,
                        GsonUtils.parseJson(jsonData, AdmissionMatterList.class));
            }
            // Started whether or not the cache was shown, so the network result replaces the
            // cached display when it arrives.
            Thread thread=new Thread(new AdmissionMatterRunnable());
            thread.start();
        }
    }

    private void handleAdmissionMatter(boolean successful,
            AdmissionMatterList result) {
        if (successful) {
            // Only a non-empty list is cached and shown; null or empty data shows the "nothing"
            // state and leaves the stored cache untouched.
            if(result != null && result.data != null && result.data.size()>0) {
                PreferenceUtils.putString(this,
                        "DataCache",
                        "TeacherMissionCache",
                        GsonUtils.objectToJson(result));
                mData = result.data;
                mAdapter.setData(mData);
                mRequestStateView.showSuccessfulStatus();
            }else {
                mRequestStateView.showNothingStatus();
            }
        }else {
            mRequestStateView.showFailedStatus();
        }
    }


    private class AdmissionMatterRunnable implements Runnable {

        @Override
        public void run() {
            // Runs on the worker thread, so the synchronous client call blocks only this thread.
            ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(TeacherMissionActivity.this);
            AdmissionMatterData resultData = client.queryTeacherAdmissionMatters();
            Message msg = null;
            // A result code of 1 is the only success; a null response or any other code posts the
            // error event. msg.obj carries mData, which the handler casts to AdmissionMatterList.
            if(resultData != null && resultData.mResultCode == 1) {
                msg = mHandler.obtainMessage(EVENT_MATTER_OK, resultData.mData);
            }else {
                msg = mHandler.obtainMessage(EVENT_MATTER_ERROR);
            }
            msg.sendToTarget();
        }

    }

    /**
     * Static, holding the activity weakly, so queued messages do not keep a finished activity
     * alive; once the activity has been collected, messages are dropped.
     */
    private static class CustomerHandler extends Handler {
        private WeakReference<TeacherMissionActivity> mActivityRef;

        public CustomerHandler(TeacherMissionActivity activity) {
            mActivityRef = new WeakReference<TeacherMissionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TeacherMissionActivity activity = mActivityRef.get();
            if (activity != null) {
                int what = msg.what;
                if (what == activity.EVENT_MATTER_OK) {
                    activity.handleAdmissionMatter(true, (AdmissionMatterList) msg.obj);
                }else if (what == activity.EVENT_MATTER_ERROR) {
                    activity.handleAdmissionMatter(false, null);
                }
            }
        }
    }
}
