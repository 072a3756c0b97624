/*
 * Handles a tap on a browser message by opening its url with an ACTION_VIEW intent. The new-task
 * flag is needed because a service, not an activity, starts it.
 */
package com.galrovel.android.sdk.notify.alarmandservice;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 浏览器消息的点击处理：用浏览器打开url。
 */
public class BrowserNotificationClickHandler extends IntentService {

	public BrowserNotificationClickHandler() {
		super("BrowserNotificationClickHandler");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle data = intent.getBundleExtra("data");
		Intent browser = new Intent(Intent.ACTION_VIEW,
				Uri.parse(data.getString("url")));
		browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browser);
	}
}
