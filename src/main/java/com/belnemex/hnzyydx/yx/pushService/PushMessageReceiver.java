/*
 * Turns an incoming push broadcast into one kept inside the app. The JSON payload string is resent
 * with ACTION_PUSH_MSG under KEY_DATA, only to this package and to receivers that hold the
 * PUSH_MESSAGE permission.
 */
package com.belnemex.hnzyydx.yx.pushService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnemex.hnzyydx.Manifest;
import com.belnemex.hnzyydx.common.utils.StringUtils;

/** 自定义Push接收器 */
public class PushMessageReceiver extends BroadcastReceiver {

	/** 推送消息意图 */
	public static final String ACTION_PUSH_MSG = "com.hnzyydx.pushMessage";

	public static final String KEY_DATA = "data";

	@Override
	public void onReceive(Context context, Intent intent) {
		String jsonStr = intent.getExtras().getString("com.avos.avoscloud.Data");
		// 接收到的数据
		if (!StringUtils.isNullOrEmpty(jsonStr)) {
			Intent pushIntent = new Intent(ACTION_PUSH_MSG);
			pushIntent.setPackage(context.getPackageName());
			pushIntent.putExtra(KEY_DATA, jsonStr);
			context.sendBroadcast(pushIntent, Manifest.permission.PUSH_MESSAGE);
		}
	}
}
