/*
 * Shows the school forum screen by setting its layout; all other behaviour comes from that
 * layout's contents.
 */
package com.belnemex.hnzyydx.schoolbbs.activity;

import android.app.Activity;
import android.os.Bundle;

import com.belnemex.hnzyydx.R;

/**
 * 校园论坛: 界面和操作都在它的TopicFragment中
 */
public class SchoolBBSActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xysb_activtiy_school_bbs);
    }
}
