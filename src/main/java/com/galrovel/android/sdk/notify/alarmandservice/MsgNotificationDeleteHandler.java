/*
 * Runs when a notice is removed and only logs the message id from the intent's data bundle. The
 * APK download delete handler inherits this behaviour unchanged.
 */
package com.galrovel.android.sdk.notify.alarmandservice;

import android.app.IntentService;
import android.content.Intent;

import com.galrovel.android.sdk.notify.uils.LogUtils;

/**
 * 通知被移除时的处理：记录消息id。
 */
public class MsgNotificationDeleteHandler extends IntentService {
	private static final String TAG = "MsgNotificationDeleteHandler";

	public MsgNotificationDeleteHandler() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtils.i(TAG, "通知被移除：" + intent.getBundleExtra("data").getString("id"));
	}
}
