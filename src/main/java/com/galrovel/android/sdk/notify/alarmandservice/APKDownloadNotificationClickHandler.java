/*
 * Handles a tap on the download prompt or on the failed notice. It copies the message bundle into
 * a map, posts a downloading notice, and runs the resumable download. On each rise in percent it
 * writes the value into that notice and reposts it. The posted Notification reaches this code only
 * through the listener, so a one-slot array carries it into the progress callback. Afterwards the
 * downloading notice is cancelled and either a complete or a failed notice is posted. A tap on the
 * failed one comes back here and resumes from the kept partial file.
 */
package com.galrovel.android.sdk.notify.alarmandservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galrovel.android.sdk.notify.uils.BreakpointResumeDownloader;
import com.galrovel.android.sdk.notify.uils.Encrypter;
import com.galrovel.android.sdk.notify.uils.IdentifierGetter;
import com.galrovel.android.sdk.notify.uils.NotificationBuilder;
import com.galrovel.android.sdk.notify.uils.SDHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * apk下载提示和下载失败通知的点击处理：（断点续传）下载apk，显示进度，完成或失败后通知。
 */
public class APKDownloadNotificationClickHandler extends IntentService {

	public APKDownloadNotificationClickHandler() {
		super("APKDownloadNotificationClickHandler");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle data = intent.getBundleExtra("data");
		final Map<String, String> msgMap = new HashMap<String, String>();
		for (String key : data.keySet()) {
			msgMap.put(key, data.getString(key));
		}
		final String id = msgMap.get("id");
		// Bundle values are read as strings, so the type arrives as text.
		final int msgType = Integer.valueOf(msgMap.get("type"));
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 下载中的通知，保留发出的notification以更新进度
		final Notification[] shown = new Notification[1];
		NotificationBuilder.createDownloadingNotification(this, msgMap,
				new NotificationBuilder.OnNotificationShowListener() {
					@Override
					public void doAfterShowStuff(Notification notification) {
						shown[0] = notification;
					}
				});

		// 类型1和7更新进度条，其他类型更新进度文字
		final boolean withProgressBar = msgType == 1 || msgType == 7;
		final int progressViewId = IdentifierGetter.getIDIdentifier(this,
				withProgressBar ? "galrovel_notification_progressbar"
						: "galrovel_notification_text_progress");

		String url = msgMap.get("url");
		int result = BreakpointResumeDownloader.doBreakpointResumeDownload(
				this, url, SDHandler.getSDRootDIR()
						+ "/.galrovel/notifySDK/apk/",
				Encrypter.BASE64Encoder(url.getBytes()),
				new BreakpointResumeDownloader.OnDownloadProgressListener() {
					@Override
					public void onProgress(int percent) {
						if (withProgressBar) {
							NotificationBuilder.setProgressBar(shown[0].contentView,
									progressViewId, percent, View.VISIBLE);
						} else {
							NotificationBuilder.setTextView(shown[0].contentView,
									progressViewId, percent + "%", View.VISIBLE);
						}
						// This uses the same tag and number 3 as the downloading notice, so each
						// call replaces that notice in place.
						manager.notify(id, 3, shown[0]);
					}
				});

		manager.cancel(id, 3);
		// Result 3 means the file was already on storage, so it counts as done, like 0. Results 1
		// and 2 lead to the failed notice.
		if (result == 0 || result == 3) {
			NotificationBuilder.createDownloadCompleteNoitification(this, msgMap);
		} else {
			NotificationBuilder.createDownloadFailedNotification(this, msgMap);
		}
	}
}
