/*
 * Handles a tap on the download-complete notice by asking the system to install the APK. The path
 * is rebuilt from the message's url the same way the download click handler stores it, so the two
 * must stay in step.
 */
package com.galrovel.android.sdk.notify.alarmandservice;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galrovel.android.sdk.notify.uils.Encrypter;
import com.galrovel.android.sdk.notify.uils.SDHandler;

import java.io.File;

/**
 * 下载完成通知的点击处理：安装下载的apk。
 */
public class APKDownloadCompleteClickHandler extends IntentService {

	public APKDownloadCompleteClickHandler() {
		super("APKDownloadCompleteClickHandler");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle data = intent.getBundleExtra("data");
		File apk = new File(SDHandler.getSDRootDIR()
				+ "/.galrovel/notifySDK/apk/"
				+ Encrypter.BASE64Encoder(data.getString("url").getBytes()));
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		// Without this flag the activity cannot be started, because a service has no activity task
		// of its own.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
