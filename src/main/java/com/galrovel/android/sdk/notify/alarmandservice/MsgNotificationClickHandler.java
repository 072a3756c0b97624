/*
 * Handles a tap on a text message by starting this app's own launcher activity in a new task,
 * because the service has no task to join.
 */
package com.galrovel.android.sdk.notify.alarmandservice;

import android.app.IntentService;
import android.content.Intent;

/**
 * 文本消息的点击处理：打开应用。
 */
public class MsgNotificationClickHandler extends IntentService {

	public MsgNotificationClickHandler() {
		super("MsgNotificationClickHandler");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent launch = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(launch);
	}
}
