/*
 * Shows the app's about screen. onCreate binds the views, makes the back image close the screen
 * and the service-term text open ServiceAgreementActivity, then fills the version, contact and
 * customer-service lines from format strings.
 */
package com.belnemex.hnzyydx.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.utils.ApplicationUtils;

/**
 * 关于我们Activity
 */
public class AboutAppActivity extends Activity {

	private ImageView mBackImage;
	private TextView mVersionText;
	private TextView mContactsText;
	private TextView mCustomServiceText;
	private TextView mServiceTerm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run first: it sets the layout and the view fields that initListener and
		// filldata read, and without it they would throw NullPointerException.
		initView();
		initListener();
		filldata();
	}

	private void initView() {
		setContentView(R.layout.activity_about_app);
		mBackImage = (ImageView) findViewById(R.id.back_image);
		mVersionText = (TextView) findViewById(R.id.version_view);
		mContactsText = (TextView) findViewById(R.id.contact_view);
		mCustomServiceText = (TextView) findViewById(R.id.qq_view);
		mServiceTerm = (TextView) findViewById(R.id.term_of_service);

	}

	private void filldata() {
		// Formats the version name of this app's own package, read through ApplicationUtils, into
		// the current_version string.
		mVersionText.setText(getString(R.string.current_version,
				ApplicationUtils.getVersionName(this, getPackageName())));
		mContactsText.setText(getString(R.string.contact_phone, " "));
		mCustomServiceText.setText(getString(R.string.custom_service_qq, "100000000"));
	}

	private void initListener() {
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutAppActivity.this.finish();
			}
		});

		mServiceTerm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutAppActivity.this, ServiceAgreementActivity.class);
				AboutAppActivity.this.startActivity(intent);

			}
		});
	}

}
