/*
 * Drives the APK click handler end to end against a local TestServer. The service is started with
 * the intent saved inside the prompt's own tap PendingIntent. One test holds the response halfway
 * on a latch to catch the downloading notice mid-progress, then lets it finish. The other test
 * cuts the response short and checks the failed notice and the .tmp file. It then taps the failed
 * notice and checks that the retry asks for the rest with a Range header. The shared helpers come
 * from NotificationJobsTest.
 */
package com.galrovel.android.sdk.notify.alarmandservice;

import static com.galrovel.android.sdk.notify.alarmandservice.NotificationJobsTest.apkFile;
import static com.galrovel.android.sdk.notify.alarmandservice.NotificationJobsTest.await;
import static com.galrovel.android.sdk.notify.alarmandservice.NotificationJobsTest.msg;
import static com.galrovel.android.sdk.notify.alarmandservice.NotificationJobsTest.run;
import static com.galrovel.android.sdk.notify.alarmandservice.NotificationJobsTest.sampleApk;
import static com.galrovel.android.sdk.notify.alarmandservice.NotificationJobsTest.saved;
import static com.galrovel.android.sdk.notify.alarmandservice.NotificationJobsTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.view.View;
import android.widget.ProgressBar;

import com.galrovel.android.sdk.notify.uils.NotificationBuilder;
import com.galrovel.android.sdk.notify.uils.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/** A tap on the download prompt or on the failed notice downloads the APK. */
@RunWith(RobolectricTestRunner.class)
public class APKDownloadNotificationClickHandlerTest {
	final NotificationJobsTest jobs = new NotificationJobsTest();

	/**
	 * Posts a download prompt of the given type and polls for it under number 2. The icon url is
	 * unreachable, so no icon server is needed.
	 */
	Notification prompt(String id, String type, String url) throws Exception {
		NotificationBuilder.createDownloadNotification(jobs.context, msg("id", id, "type", type,
				"title", "Game", "msg", "Get it", "icon", "http://127.0.0.1:1/i.png", "url", url));
		return jobs.awaitPosted(id, 2);
	}

	int progress(Notification downloading) {
		// Inflates the notice's RemoteViews to read the value its progress bar currently holds.
		View view = downloading.contentView.apply(jobs.context, null);
		return ((ProgressBar) view.findViewById(jobs.id("galrovel_notification_progressbar"))).getProgress();
	}

	/** Kind 3 is gone, kind 5 shows the APK's own name, and the file is the served one. */
	void assertDone(String id, String url, byte[] apk) throws Exception {
		assertNull(jobs.posted(id, 3));
		jobs.assertShown(jobs.posted(id, 5).contentView.apply(jobs.context, null),
				"galrovel_notification_title", "Sample App");
		assertArrayEquals(apk, Files.readAllBytes(apkFile(url).toPath()));
	}

	@Test
	public void tapOnPromptDownloadsWithProgressAndShowsDone() throws Exception {
		byte[] apk = sampleApk();
		try (TestServer server = new TestServer(apk)) {
			String url = server.url("/game.apk");
			// Cutting at half and holding the rest on the latch freezes the download at a known
			// percentage.
			server.cutAfter = apk.length / 2;
			server.pause = new CountDownLatch(1);
			Service service = start(APKDownloadNotificationClickHandler.class,
					saved(prompt("11", "1", url).contentIntent));
			// This uses the same integer math as the downloader's done * 100 / total. For example,
			// a 1001-byte APK is cut at 500 bytes, which gives 49.
			int half = server.cutAfter * 100 / apk.length;
			await("progress " + half, () -> jobs.posted("11", 3) != null
					&& progress(jobs.posted("11", 3)) == half);
			// Releases the rest of the body. The download completes and the service stops itself.
			server.pause.countDown();
			await("service stopped", () -> shadowOf(service).isStoppedBySelf());

			// No failed notice, number 4, may have been posted along the way.
			assertNull(jobs.posted("11", 4));
			assertDone("11", url, apk);
		}
	}

	@Test
	public void failedDownloadResumesFromThePartialFileOnTap() throws Exception {
		byte[] apk = sampleApk();
		try (TestServer server = new TestServer(apk)) {
			String url = server.url("/game.apk");
			server.cutAfter = apk.length / 2;
			// With no latch the server closes after the cut, so the short body makes the download
			// return 1.
			run(APKDownloadNotificationClickHandler.class, saved(prompt("12", "2", url).contentIntent));

			assertNull(jobs.posted("12", 3));
			assertNull(jobs.posted("12", 5));
			Notification failed = jobs.posted("12", 4);
			long partial = new File(apkFile(url) + ".tmp").length();
			assertTrue(partial > 0 && partial < apk.length);

			// Clearing the cut lets the retry, started from the failed notice's own tap intent,
			// receive the remainder.
			server.cutAfter = -1;
			run(APKDownloadNotificationClickHandler.class, saved(failed.contentIntent));
			// Index 1 is the retry, which must start exactly at the byte count kept in the .tmp
			// file.
			assertEquals("bytes=" + partial + "-", server.ranges.get(1));
			assertDone("12", url, apk);
		}
	}
}
