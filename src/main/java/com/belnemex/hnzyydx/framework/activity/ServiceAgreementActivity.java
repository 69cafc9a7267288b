/*
 * Displays the static service agreement layout with no data loading; the only interaction is the
 * back image, which finishes the activity and returns to the caller.
 */
package com.belnemex.hnzyydx.framework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belnemex.hnzyydx.R;

/**
 * 服务条款
 */
public class ServiceAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
