/*
 * Shows the splash layout for SHOW_TIME milliseconds, then opens MainActivity with the launcher
 * code from its own intent, 0 when absent, and finishes so back does not return here.
 */
package com.belnemex.hnzyydx.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belnemex.hnzyydx.R;

/**
 * 启动页: 显示片刻后打开主页, 并把桌面快捷方式带来的laucherCode交给主页
 */
public class StartPageActivity extends Activity {

    private static final long SHOW_TIME = 1500;

    private final Handler mHandler = new Handler();
    private final Runnable mStartMain = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(StartPageActivity.this, MainActivity.class);
            intent.putExtra(MainActivity.KEY_LAUCHER_CODE, getIntent().getIntExtra(MainActivity.KEY_LAUCHER_CODE, 0));
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        mHandler.postDelayed(mStartMain, SHOW_TIME);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending start so closing the splash early does not still open MainActivity.
        mHandler.removeCallbacks(mStartMain);
        super.onDestroy();
    }
}
