package com.galrovel.android.sdk.notify.alarmandservice;

import static com.galrovel.android.sdk.notify.alarmandservice.NotificationJobsTest.msg;
import static com.galrovel.android.sdk.notify.alarmandservice.NotificationJobsTest.run;
import static com.galrovel.android.sdk.notify.alarmandservice.NotificationJobsTest.sampleApk;
import static com.galrovel.android.sdk.notify.alarmandservice.NotificationJobsTest.saved;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Environment;

import com.galrovel.android.sdk.notify.uils.Encrypter;
import com.galrovel.android.sdk.notify.uils.NotificationBuilder;
import com.galrovel.android.sdk.notify.uils.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** A tap on the download prompt or on the failed notice downloads the APK. */
@RunWith(RobolectricTestRunner.class)
public class APKDownloadNotificationClickHandlerTest {
	final NotificationJobsTest jobs = new NotificationJobsTest();

	File apkFile(String url) {
		return new File(Environment.getExternalStorageDirectory() + NotificationJobsTest.APK_DIR
				+ Encrypter.BASE64Encoder(url.getBytes()));
	}

	Notification prompt(String id, String type, String url) throws Exception {
		NotificationBuilder.createDownloadNotification(jobs.context, msg("id", id, "type", type,
				"title", "Game", "msg", "Get it", "icon", "http://127.0.0.1:1/i.png", "url", url));
		return jobs.awaitPosted(id, 2);
	}

	@Test
	public void tapOnPromptDownloadsAndShowsDone() throws Exception {
		byte[] apk = sampleApk();
		try (TestServer server = new TestServer(apk)) {
			String url = server.url("/game.apk");
			run(APKDownloadNotificationClickHandler.class, saved(prompt("11", "1", url).contentIntent));

			assertNull(jobs.posted("11", 3));
			assertNull(jobs.posted("11", 4));
			jobs.assertShown(jobs.posted("11", 5).contentView.apply(jobs.context, null),
					"galrovel_notification_title", "Sample App");
			assertArrayEquals(apk, Files.readAllBytes(apkFile(url).toPath()));
		}
	}

	@Test
	public void failedDownloadResumesFromThePartialFileOnTap() throws Exception {
		byte[] apk = sampleApk();
		try (TestServer server = new TestServer(apk)) {
			String url = server.url("/game.apk");
			server.cutAfter = apk.length / 2;
			run(APKDownloadNotificationClickHandler.class, saved(prompt("12", "2", url).contentIntent));

			assertNull(jobs.posted("12", 3));
			assertNull(jobs.posted("12", 5));
			Notification failed = jobs.posted("12", 4);
			long partial = new File(apkFile(url) + ".tmp").length();
			assertTrue(partial > 0 && partial < apk.length);

			server.cutAfter = -1;
			run(APKDownloadNotificationClickHandler.class, saved(failed.contentIntent));
			assertEquals("bytes=" + partial + "-", server.ranges.get(1));
			assertNull(jobs.posted("12", 3));
			jobs.assertShown(jobs.posted("12", 5).contentView.apply(jobs.context, null),
					"galrovel_notification_title", "Sample App");
			assertArrayEquals(apk, Files.readAllBytes(apkFile(url).toPath()));
		}
	}
}
