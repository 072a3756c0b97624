/*
 * Exercises each NotificationBuilder entry point under Robolectric and checks what the shadow
 * NotificationManager holds. It then runs the matching services with the intents saved inside the
 * notices' PendingIntents, so taps go through the same wiring a user would trigger. Notices are
 * read by message id as tag and a fixed number per kind: 1 text, 2 download prompt, 3 downloading,
 * 4 failed, 5 complete, and 6 browser. Notices that fetch an icon appear later, so those tests
 * poll with awaitPosted, while the others read at once. The static helpers are shared with
 * APKDownloadNotificationClickHandlerTest.
 */
package com.galrovel.android.sdk.notify.alarmandservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrovel.android.sdk.notify.uils.Encrypter;
import com.galrovel.android.sdk.notify.uils.NotificationBuilder;
import com.galrovel.android.sdk.notify.uils.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Each job through NotificationBuilder, and the services run with the notifications' own intents. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
	final Application context = RuntimeEnvironment.getApplication();
	/**
	 * The Robolectric shadow of this manager records posted notices by tag and number, which
	 * posted() reads back.
	 */
	final NotificationManager manager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void textMessageShowsTitleAndTextAndItsTapOpensTheApp() throws Exception {
		// The test app has no launcher activity, so one is registered with MAIN and LAUNCHER for
		// getLaunchIntentForPackage to find.
		ComponentName main = new ComponentName(context, "com.example.app.MainActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);

		// isremove 0, issong 1 and isshake 1 are expected to give an auto-cancel notice with the
		// default sound and vibration.
		NotificationBuilder.createTextNotification(context, msg("id", "7", "title", "Hello",
				"msg", "World", "isremove", "0", "issong", "1", "isshake", "1"));

		Notification n = posted("7", 1);
		assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("World", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE, n.flags);
		assertEquals(MsgNotificationDeleteHandler.class.getName(),
				saved(n.deleteIntent).getComponent().getClassName());
		// Differing data keeps the delete PendingIntents of two messages apart, because
		// PendingIntent matching ignores extras.
		assertEquals("custom://7", saved(n.deleteIntent).getDataString());

		// The tap is replayed by running the service itself, and the activity it started is then
		// read from the shadow context.
		run(MsgNotificationClickHandler.class, saved(n.contentIntent));
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(main, started.getComponent());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void removeSwitchSetsNoClearOrNeitherFlag() {
		// Message 1 turns isremove on, so it gets no-clear instead of auto-cancel. Message 2
		// leaves isremove out and turns sound off, so it gets neither flag and no defaults.
		NotificationBuilder.createTextNotification(context, msg("id", "1", "isremove", "1"));
		NotificationBuilder.createTextNotification(context, msg("id", "2", "issong", "0"));

		assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE,
				posted("1", 1).flags);
		assertEquals(Notification.FLAG_ONLY_ALERT_ONCE, posted("2", 1).flags);
		assertEquals(0, posted("2", 1).defaults);
	}

	@Test
	public void downloadPromptShowsTheFetchedIconOrFallsBack() throws Exception {
		// A locally served 30 by 20 PNG lets the test tell the fetched icon from any built-in
		// drawable by its width.
		try (TestServer server = new TestServer(png(30, 20))) {
			String icon = server.url("/icon?????"); // "???" is "Pz8/" in plain Base64
			NotificationBuilder.createDownloadNotification(context,
					msg("id", "8", "type", "2", "title", "Get it", "msg", "An app", "icon", icon));
			// The prompt appears asynchronously, so it is polled for rather than read at once.
			Notification n = awaitPosted("8", 2);
			View view = n.contentView.apply(context, null);
			assertEquals(30, bitmapWidth(view, "galrovel_notification_icon"));
			assertShown(view, "galrovel_notification_title", "Get it");
			assertShown(view, "galrovel_notification_content", "An app");
			Intent tap = saved(n.contentIntent);
			assertEquals(APKDownloadNotificationClickHandler.class.getName(),
					tap.getComponent().getClassName());
			// The fetched icon is expected to be saved as a file whose path travels in the tap
			// intent's data bundle.
			assertTrue(new File(tap.getBundleExtra("data").getString("iconPath")).isFile());
			assertEquals(APKDownloadNotificationDeleteHandler.class.getName(),
					saved(n.deleteIntent).getComponent().getClassName());
		}

		// type 3 would show only the large image; with no icon it falls back to text
		NotificationBuilder.createDownloadNotification(context, msg("id", "9", "type", "3",
				"title", "Get it", "msg", "An app", "icon", "http://127.0.0.1:1/none.png"));
		// The icon url is unreachable, so the fetch fails. The notice then falls back to the SDK's
		// galrovel_notification drawable and hides the large image.
		Notification n = awaitPosted("9", 2);
		View view = n.contentView.apply(context, null);
		assertEquals(drawableId(), shadowOf(image(view, "galrovel_notification_icon")
				.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, image(view, "galrovel_notification_image").getVisibility());
		assertShown(view, "galrovel_notification_title", "Get it");
		// With no fetched file, no iconPath key may reach the tap intent.
		assertFalse(saved(n.contentIntent).getBundleExtra("data").containsKey("iconPath"));
	}

	@Test
	public void browserMessageShowsTheIconAndItsTapOpensTheUrl() throws Exception {
		try (TestServer server = new TestServer(png(30, 20))) {
			NotificationBuilder.createBrowserNotification(context, msg("id", "5", "type", "4",
					"title", "News", "msg", "Read", "icon", server.url("/i.png"),
					"url", "https://example.com/page"));
			// Browser messages are expected under number 6. With an image they show only that
			// image and hide the title.
			Notification n = awaitPosted("5", 6);
			View view = n.contentView.apply(context, null);
			assertEquals(30, bitmapWidth(view, "galrovel_notification_image"));
			assertEquals(View.GONE, view.findViewById(id("galrovel_notification_title")).getVisibility());
			// There is no delete intent, so removing a browser notice starts no service.
			assertNull(n.deleteIntent);

			run(BrowserNotificationClickHandler.class, saved(n.contentIntent));
			Intent started = shadowOf(context).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals("https://example.com/page", started.getDataString());
		}

		// Without a reachable image, the large image is hidden and the title is shown instead.
		NotificationBuilder.createBrowserNotification(context, msg("id", "15", "type", "4",
				"title", "News", "icon", "http://127.0.0.1:1/none.png"));
		View view = awaitPosted("15", 6).contentView.apply(context, null);
		assertEquals(View.GONE, image(view, "galrovel_notification_image").getVisibility());
		assertShown(view, "galrovel_notification_title", "News");
	}

	@Test
	public void downloadingNoticeIsHandedToTheListener() {
		final Notification[] shown = new Notification[1];
		NotificationBuilder.createDownloadingNotification(context,
				msg("id", "3", "type", "1", "title", "Game"),
				new NotificationBuilder.OnNotificationShowListener() {
					@Override
					public void doAfterShowStuff(Notification notification) {
						shown[0] = notification;
					}
				});

		// assertSame proves the listener got the very object that was posted. The click handler
		// relies on this to repost progress updates.
		assertSame(posted("3", 3), shown[0]);
		View view = shown[0].contentView.apply(context, null);
		assertShown(view, "galrovel_notification_title", "Game");
		ProgressBar bar = view.findViewById(id("galrovel_notification_progressbar"));
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The bar starts at 0 of 100, so the downloader's percentages can be set on it directly.
		assertEquals(0, bar.getProgress());
		assertEquals(100, bar.getMax());
	}

	@Test
	public void downloadFailedNoticeShowsTheResumeTip() {
		NotificationBuilder.createDownloadFailedNotification(context,
				msg("id", "4", "type", "2", "title", "Game", "url", "http://127.0.0.1:1/a.apk"));

		Notification n = posted("4", 4);
		// Strings are resolved by name at runtime, so the test follows whatever the resources
		// hold.
		assertEquals(string("galrovel_download_failed_tips"), n.tickerText);
		View view = n.contentView.apply(context, null);
		assertShown(view, "galrovel_notification_text_progress",
				string("galrovel_download_failed_tips_break_point_download"));
		assertEquals(View.VISIBLE, image(view, "galrovel_notification_image").getVisibility());
		assertEquals(APKDownloadNotificationClickHandler.class.getName(),
				saved(n.contentIntent).getComponent().getClassName());
	}

	@Test
	public void downloadCompleteShowsTheApksOwnNameAndIconAndItsTapInstalls() throws Exception {
		String url = "http://127.0.0.1:1/sample.apk";
		// The sample APK is placed where the SDK stores this url's download, so the notice can
		// read the APK's own label and icon.
		File apk = putApk(url);
		NotificationBuilder.createDownloadCompleteNoitification(context,
				msg("id", "6", "title", "Game", "url", url));

		Notification n = posted("6", 5);
		View view = n.contentView.apply(context, null);
		assertShown(view, "galrovel_notification_title", "Sample App");
		assertEquals(16, bitmapWidth(view, "galrovel_notification_icon"));
		assertShown(view, "galrovel_notification_content", string("galrovel_download_install_tips"));

		run(APKDownloadCompleteClickHandler.class, saved(n.contentIntent));
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The install intent must point at the very file that putApk wrote, which confirms that
		// both sides derive the same path from the url.
		assertEquals(apk.getAbsolutePath(), started.getData().getPath());
		assertEquals("application/vnd.android.package-archive", started.getType());
	}

	@Test
	public void downloadCompleteWithoutTheFileShowsTheMessageTitle() {
		NotificationBuilder.createDownloadCompleteNoitification(context,
				msg("id", "6", "title", "Game", "url", "http://127.0.0.1:1/missing.apk"));

		// Without the file, the title falls back to the message's own title and the icon to the
		// 48-pixel-wide one.
		View view = posted("6", 5).contentView.apply(context, null);
		assertShown(view, "galrovel_notification_title", "Game");
		assertEquals(48, bitmapWidth(view, "galrovel_notification_icon"));
	}

	// helpers shared with APKDownloadNotificationClickHandlerTest

	static Map<String, String> msg(String... keysAndValues) {
		// Arguments alternate between key and value, so msg("id", "7", "title", "Hello") maps id
		// to 7 and title to Hello. An odd count throws on the missing last value.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * Returns null when no notice with that tag and number is showing, which the tests use to
	 * check absence.
	 */
	Notification posted(String tag, int id) {
		return shadowOf(manager).getNotification(tag, id);
	}

	/** Waits, running the main looper, until an AsyncTask has posted (tag, id). */
	Notification awaitPosted(String tag, int id) throws Exception {
		await(tag + "/" + id + " posted", () -> posted(tag, id) != null);
		return posted(tag, id);
	}

	/**
	 * Polls every 10 ms for up to 20 seconds and idles the main looper before each check, so
	 * callbacks posted there get to run. On timeout it fails with a message naming what was
	 * awaited.
	 */
	static void await(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out: " + what);
	}

	/**
	 * Reads the Intent a PendingIntent wraps, so a tap can be replayed by starting the service
	 * directly.
	 */
	static Intent saved(PendingIntent pendingIntent) {
		return shadowOf(pendingIntent).getSavedIntent();
	}

	/** Starts the service with the intent; it handles it on its own thread, then stops itself. */
	static Service start(Class<? extends IntentService> service, Intent intent) {
		return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
	}

	/**
	 * Blocks until the service has handled the intent and stopped itself, so the assertions that
	 * follow see its effects.
	 */
	static void run(Class<? extends IntentService> service, Intent intent) throws Exception {
		Service started = start(service, intent);
		await(service.getSimpleName() + " stopped", () -> shadowOf(started).isStoppedBySelf());
	}

	/** Copies the sample APK that the build packaged to where the SDK keeps the APK of url. */
	static File putApk(String url) throws Exception {
		File apk = apkFile(url);
		// The SDK folders do not exist on fresh test storage, so they are created first.
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), sampleApk());
		return apk;
	}

	/** Where the SDK keeps the APK of url. */
	static File apkFile(String url) {
		return new File(Environment.getExternalStorageDirectory() + "/.galrovel/notifySDK/apk/"
				+ Encrypter.BASE64Encoder(url.getBytes()));
	}

	static byte[] sampleApk() throws Exception {
		try (InputStream in = NotificationJobsTest.class.getResourceAsStream("/sample.apk")) {
			return in.readAllBytes();
		}
	}

	static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Builds an all-black image of the given size. Only its width is checked later, so its
		// content does not matter.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Resolves a view id by name, the same lookup IdentifierGetter does in the SDK code.
	 */
	int id(String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/**
	 * The SDK's galrovel_notification drawable, which the fallback icon is expected to use.
	 */
	int drawableId() {
		return context.getResources().getIdentifier("galrovel_notification", "drawable",
				context.getPackageName());
	}

	String string(String name) {
		return context.getString(context.getResources().getIdentifier(name, "string",
				context.getPackageName()));
	}

	ImageView image(View view, String name) {
		return view.findViewById(id(name));
	}

	/**
	 * Asserts visibility first, then casts to BitmapDrawable. A hidden view or a non-bitmap
	 * drawable therefore fails the test.
	 */
	int bitmapWidth(View view, String name) {
		ImageView image = image(view, name);
		assertEquals(View.VISIBLE, image.getVisibility());
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Checks both visibility and text, so a hidden view with the right text still fails.
	 */
	void assertShown(View view, String name, String text) {
		TextView textView = view.findViewById(id(name));
		assertEquals(View.VISIBLE, textView.getVisibility());
		assertEquals(text, textView.getText().toString());
	}
}
