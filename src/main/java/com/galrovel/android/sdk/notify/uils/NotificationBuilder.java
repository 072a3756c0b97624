package com.galrovel.android.sdk.notify.uils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.galrovel.android.sdk.notify.alarmandservice.APKDownloadCompleteClickHandler;
import com.galrovel.android.sdk.notify.alarmandservice.APKDownloadNotificationClickHandler;
import com.galrovel.android.sdk.notify.alarmandservice.APKDownloadNotificationDeleteHandler;
import com.galrovel.android.sdk.notify.alarmandservice.BrowserNotificationClickHandler;
import com.galrovel.android.sdk.notify.alarmandservice.MsgNotificationClickHandler;
import com.galrovel.android.sdk.notify.alarmandservice.MsgNotificationDeleteHandler;

import java.util.Map;

/**
 * notification构建器。
 */
public class NotificationBuilder {
	private static final String TAG = "NotificationBuilder";
	protected final static int CREATE_DONE_NOTIFY = 0x123;

	/**
	 * notification构建器。
	 * 
	 */
	static class Builder {

		/**
		 * The single Notification this Builder produces; it is created in the constructor and
		 * build() returns this same object, so calling build() twice yields one instance.
		 */
		private Notification notification;

		/**
		 * 构建一个基本的通知。
		 * 
		 * @param iconId
		 *            图标id。
		 * @param tickerText
		 *            滚动提示文字。
		 * @param msgMap
		 *            消息内容。
		 * @param when
		 *            通知时间。
		 */
		protected Builder(int iconId, CharSequence tickerText,
				Map<String, String> msgMap, long when) {
			// Order matters: the notification must exist before the hooks run, since the default
			// hooks read its fields. The hooks are called from this constructor, so an anonymous
			// subclass's overrides should read only captured parameters and locals, not fields
			// declared in the subclass.
			buildDefaultNotification(iconId, tickerText, when,
					msgMap.get("issong"),
					msgMap.get("isshake"),
					msgMap.get("isremove"));
			notification.contentIntent = addClickIntent();
			notification.deleteIntent = addDeleteIntent();
			notification.contentView = addRemoteView();
		}

		/**
		 * 构建一个基本的通知，滚动提示文字取消息内容。
		 * 
		 * @param iconId
		 *            图标id。
		 * @param msgMap
		 *            消息内容。
		 * @param when
		 *            通知时间。
		 */
		public Builder(int iconId, Map<String, String> msgMap, long when) {
			// The ticker here is the message's "msg" value, so the status-bar ticker repeats the
			// message body; the other constructor is used where a resource string is wanted
			// instead.
			buildDefaultNotification(iconId,
					msgMap.get("msg"), when,
					msgMap.get("issong"),
					msgMap.get("isshake"),
					msgMap.get("isremove"));
			notification.contentIntent = addClickIntent();
			notification.deleteIntent = addDeleteIntent();
			notification.contentView = addRemoteView();
		}

		/**
		 * 构建基本的notification。
		 * 
		 * @param tickerText
		 *            滚动提示文字。
		 */
		private void buildDefaultNotification(int iconId,
				CharSequence tickerText, long when, String ringtoneType,
				String shakeType, String removeType) {

			// Vibration and sound are added only for the exact string "1". "0", null or any other
			// value adds neither, so a map without "isshake" and "issong" gives a notice with no
			// vibration or sound default set.
			notification = new Notification(iconId, tickerText, when);
			// 添加震动或者铃声
			if ("1".equals(shakeType)) {
				// 如果选为震动设置
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			} else if ("0".equals(shakeType)) {
			}
			if ("1".equals(ringtoneType)) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else if ("0".equals(ringtoneType)) {
			}
			// 清除方式："0"点击后自动清除，"1"不可被清除
			if ("0".equals(removeType)) {
				// "0" lets a tap dismiss the notice and "1" keeps it through clear-all. Any other
				// removeType, including null, sets neither flag, so the notice stays after a tap
				// but can still be cleared.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			} else if ("1".equals(removeType)) {
				notification.flags |= Notification.FLAG_NO_CLEAR;
			}
			// 更新通知时只提醒一次
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

		}

		/**
		 * 构建notification。
		 * 
		 * @return 构建完成的notification对象。
		 */
		Notification build() {
			// Nothing is assembled here; the hooks already ran in the constructor, so this only
			// hands back the finished object.
			return notification;
		}

		/**
		 * 构建点击动作
		 */
		protected PendingIntent addClickIntent() {
			// Each default hook returns what the notification already holds, so a subclass that
			// does not override a hook leaves that field unchanged.
			return notification.contentIntent;
		}

		protected PendingIntent addDeleteIntent() {
			return notification.deleteIntent;
		}

		protected RemoteViews addRemoteView() {
			return notification.contentView;
		}
	}

	/**
	 * 创建一个文本类型的推送消息
	 * 
	 * @param context
	 *            上下文。
	 * @param msgMap
	 *            推送消息内容。
	 */
	public static void createTextNotification(final Context context,
			final Map<String, String> msgMap) {
		// Only the delete hook is overridden. The click intent is attached afterwards through
		// setLatestEventInfo, which also fills the standard title-and-text layout, so this kind
		// uses no custom RemoteViews.
		final Notification notification = new Builder(
				PackageInfoGetter.getAppIconID(context), msgMap,
				System.currentTimeMillis()) {

			@Override
			protected PendingIntent addDeleteIntent() {
				Intent intent = new Intent(context,
						MsgNotificationDeleteHandler.class);
				Uri data = Uri.parse("custom://"
						+ msgMap.get("id"));
				intent.setData(data);

				Bundle bundle = BundleBuilder.buildBundle(msgMap);
				intent.putExtra("data", bundle);
				LogUtils.i(TAG, "我被移除了");
				return PendingIntent.getService(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}.build();

		// This uses the same URI as the delete intent, but its target class differs, and Intent
		// equality also compares the component, so the two PendingIntents do not overwrite each
		// other.
		Intent intent = new Intent(context, MsgNotificationClickHandler.class);
		Uri data = Uri.parse("custom://"
				+ msgMap.get("id"));
		intent.setData(data);
		Bundle bundle = BundleBuilder.buildBundle(msgMap);
		intent.putExtra("data", bundle);

		notification.setLatestEventInfo(context,
				msgMap.get("title"),
				msgMap.get("msg"),
				PendingIntent.getService(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT));

		// The pair of tag (the message id) and number (1 for text) identifies the notification. A
		// later text message with the same id replaces this one, while the other kinds for the
		// same id use numbers 2 to 6 and appear beside it.
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 将通知发出。
		manager.notify(msgMap.get("id"), 1, notification);
	}

	/**
	 * 创建一个apk下载提示类型的推送消息
	 * 
	 * @param context
	 *            上下文。
	 * @param msgMap
	 *            推送消息内容。
	 */
	public static void createDownloadNotification(final Context context,
			final Map<String, String> msgMap) {
		LogUtils.v(TAG, "构建一个文本类型apk下载提示的notification");
		// The notification is not shown until the icon fetch finishes. onPostExecute receives its
		// boolean and runs on the main thread, where the Bundle, the views and the notify call are
		// built.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {

				// This runs off the main thread. The icon is stored under the SD root in
				// .galrovel/notifySDK/img/, named by the Base64 of the icon URL, so one URL always
				// maps to one file; onPostExecute rebuilds the same path. A missing "icon" entry
				// throws NullPointerException here.
				String sdPath = SDHandler.getSDRootDIR();

				String storeDir = sdPath + "/.galrovel/notifySDK/img/";

				int result = BreakpointResumeDownloader.doBreakpointResumeDownload(
						context,
						msgMap
								.get("icon"),
						storeDir,
						Encrypter
								.BASE64Encoder(msgMap
										.get("icon")
										.getBytes()),
						null);

				// 返回0或3时图标可用
				return result == 0 ||result == 3;
			}

			@Override
			protected void onPostExecute(final Boolean result) {
				// The bundle is built once here. iconPath is added only when the icon is usable,
				// and only the click intent gets this bundle; the delete intent builds a fresh one
				// without iconPath.
				final Bundle bundle = BundleBuilder.buildBundle(msgMap);
				if (result) {
					// 如果图片成功，则将图片路径放入bundle
					bundle.putString("iconPath", SDHandler
							.getSDRootDIR()
							+ "/.galrovel/notifySDK/img/"
							+ Encrypter.BASE64Encoder(msgMap.get(
									"icon").getBytes()));
				}
				// The status-bar small icon is the drawable named galrovel_notification, found by
				// name. The downloaded image only goes into the custom view.
				final Notification notification = new Builder(
						IdentifierGetter.getIndentifier(context,
								"galrovel_notification",
								"drawable"), msgMap,
						System.currentTimeMillis()) {
					@Override
					protected PendingIntent addClickIntent() {
						Intent intent = new Intent(context,
								APKDownloadNotificationClickHandler.class);

						intent.putExtra("data", bundle);
						Uri data = Uri
								.parse("custom://"
										+ msgMap.get("id"));
						intent.setData(data);
						return PendingIntent.getService(context, 0, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
					}
					
					@Override
					protected PendingIntent addDeleteIntent() {
						Intent intent = new Intent(context,
								APKDownloadNotificationDeleteHandler.class);

						// 绑定数据extra
						intent.putExtra("data",
								BundleBuilder.buildBundle(msgMap));
						// 构造uri
						Uri data = Uri
								.parse("custom://"
										+ msgMap.get("id"));
						intent.setData(data);
						return PendingIntent.getService(context, 0, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
					}

					@Override
					protected RemoteViews addRemoteView() {
						// 布局里面的控件id的取法，R.layout.main得到出来的就是int型号

						RemoteViews contentView = new RemoteViews(
								context.getPackageName(),
								IdentifierGetter
										.getIndentifier(
												context,
												"galrovel_notification",
												"layout"));

						String imageID = "galrovel_notification_icon";
						// Type 3 puts the image in the large image view and shows no text. Every
						// other type shows title and msg and uses the small icon view. For
						// example, type "3" with a good icon shows only the picture, while type
						// "1" shows text plus icon. A missing or non-numeric "type" throws
						// NumberFormatException.
						if (Integer.valueOf(msgMap
								.get("type")) == 3) {
							// 如果是图片类型的消息。
							imageID = "galrovel_notification_image";

						} else {
							// 非图片类型的消息，显示标题和内容。
							setTextView(contentView, IdentifierGetter
									.getIDIdentifier(
											context,
											"galrovel_notification_title"),
									msgMap.get("title"),
									View.VISIBLE);
							setTextView(contentView, IdentifierGetter
									.getIDIdentifier(
											context,
											"galrovel_notification_content"),
									msgMap.get("msg"),
									View.VISIBLE);
						}

						// On failure the fallback ignores imageID. It always fills the small icon
						// view with the bundled drawable and writes title and msg, so a type 3
						// message appears as text. On success, decodeFile returns null if the
						// stored file cannot be decoded, and that null bitmap is what the view
						// receives.
						if (result) {
							// 设置图片
							setImageViewBitmap(
									contentView,
									IdentifierGetter.getIDIdentifier(context,
											imageID),
									BitmapFactory.decodeFile(SDHandler
											.getSDRootDIR()
											+ "/.galrovel/notifySDK/img/"
											+ Encrypter.BASE64Encoder(msgMap
													.get("icon")
													.getBytes())), View.VISIBLE);
						} else {
							// 设置图片
							setImageViewResuce(
									contentView,
									IdentifierGetter.getIDIdentifier(context,
											"galrovel_notification_icon"),
									IdentifierGetter.getIndentifier(context,
											"galrovel_notification",
											"drawable"),
									View.VISIBLE);
							// 加入文字（图片加载失败，文字类型展示）
							setTextView(contentView, IdentifierGetter
									.getIDIdentifier(
											context,
											"galrovel_notification_title"),
									msgMap.get("title"),
									View.VISIBLE);
							setTextView(contentView, IdentifierGetter
									.getIDIdentifier(
											context,
											"galrovel_notification_content"),
									msgMap.get("msg"),
									View.VISIBLE);
						}
						return contentView;

					}
				}.build();

				// Number 2 marks the download prompt, so it sits beside a text notice that has the
				// same message id.
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// 将通知发出。
				manager.notify(msgMap.get("id"), 2, notification);
			}
		}.execute();
	}
	
	/**
	 * 下载中的通知
	 * 
	 */
	public static void createDownloadingNotification(final Context context,
			final Map<String, String> msgMap, final OnNotificationShowListener onNotificationShowListener) {
		// Only the custom view is overridden, so the click and delete fields stay as the fresh
		// notification holds them. The image path comes from the map's "iconPath" key.
		// createDownloadNotification sets that key only in its click bundle, and only after a
		// successful icon fetch.
		final Notification notification = new Builder(
				IdentifierGetter.getIndentifier(context,
						"galrovel_notification",
						"drawable"), msgMap,
				System.currentTimeMillis()) {
			@Override
			protected RemoteViews addRemoteView() {
				// 布局里面的控件id的取法，R.layout.main得到出来的就是int型号

				RemoteViews contentView = new RemoteViews(
						context.getPackageName(),
						IdentifierGetter
								.getIndentifier(
										context,
										"galrovel_notification",
										"layout"));
				String path = msgMap.get("iconPath");
				String imageControllerId = null;
				// Types 1 and 7 show the title and a progress bar starting at 0 of 100 beside the
				// small icon. Any other type uses only the large image view and gets no title or
				// bar. A missing "type" throws NumberFormatException.
				if (Integer.valueOf(msgMap
						.get("type")) == 1
						|| Integer.valueOf(msgMap
								.get("type")) == 7) {
					// 类型1和7显示标题和进度条
					imageControllerId = "galrovel_notification_icon";
					setTextView(contentView, IdentifierGetter
							.getIDIdentifier(context,
									"galrovel_notification_title"),
							msgMap.get("title"),
							View.VISIBLE);
					setProgressBar(
							contentView,
							IdentifierGetter.getIDIdentifier(context,
									"galrovel_notification_progressbar"),
							0, View.VISIBLE);
				} else {
					imageControllerId = "galrovel_notification_image";
				}
				// A non-null path goes straight to decodeFile, which returns null if the file
				// cannot be decoded. A null path puts the bundled drawable into whichever view the
				// type chose.
				if (path != null) {
					// 设置图片
					setImageViewBitmap(contentView, IdentifierGetter
							.getIDIdentifier(context, imageControllerId),
					// 生成图位图
							BitmapFactory.decodeFile(path), View.VISIBLE);

				} else {
					// 设置图片
					setImageViewResuce(
							contentView,
							IdentifierGetter.getIDIdentifier(context,
									imageControllerId),
							IdentifierGetter.getIndentifier(context,
									"galrovel_notification",
									"drawable"),
							View.VISIBLE);
				}
				return contentView;
			}
		}.build();
		// Number 3 marks the in-progress notice. Posting again with the same message id replaces
		// it in place, which lets a caller repost it.
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 将通知发出。
		manager.notify(msgMap.get("id"),
				3, notification);

		// The listener runs only after notify and receives the same Notification object that was
		// posted. A null listener is skipped.
		if (onNotificationShowListener != null) {
			onNotificationShowListener.doAfterShowStuff(notification);
		}
	}
	
	public static void createDownloadFailedNotification(
			final Context context, 
			final Map<String, String> msgMap){
		// The ticker is the galrovel_download_failed_tips string resource rather than msg. A tap
		// goes to the same handler as the download prompt, with a fresh message bundle that has no
		// iconPath added.
		final Notification notification = new Builder(
				IdentifierGetter.getIndentifier(context,
						"galrovel_notification",
						"drawable"), 
				ResourceGetter.getString(context, 
						IdentifierGetter.getStringIdentifier(context, "galrovel_download_failed_tips")),
				msgMap,
				System.currentTimeMillis()){
			@Override
			protected PendingIntent addClickIntent() {
				Intent intent = new Intent(context,
						APKDownloadNotificationClickHandler.class);
				intent.putExtra("data",
						BundleBuilder.buildBundle(msgMap));
				Uri data = Uri.parse("custom://" + msgMap.get("id"));
				intent.setData(data);
				return PendingIntent.getService(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			@Override
			protected PendingIntent addDeleteIntent() {
				Intent intent = new Intent(context,
						APKDownloadNotificationDeleteHandler.class);
				
				// 绑定数据extra
				intent.putExtra("data",
						BundleBuilder.buildBundle(msgMap));
				// 构造uri
				Uri data = Uri
						.parse("custom://"
								+ msgMap.get("id"));
				intent.setData(data);
				return PendingIntent.getService(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			@Override
			protected RemoteViews addRemoteView() {
				RemoteViews contentView = new RemoteViews(
						context.getPackageName(),
						IdentifierGetter
								.getIndentifier(
										context,
										"galrovel_notification",
										"layout"));
				
				int msgType = Integer.valueOf(msgMap.get("type"));
				String path = msgMap.get("iconPath");
				
				String imageControllerId = null;
				// This tip is a different string resource from the ticker. It is the text placed
				// in the view for every type.
				String failedTips = ResourceGetter
						.getString(
								context,
						IdentifierGetter
								.getStringIdentifier(
										context,
										"galrovel_download_failed_tips_break_point_download"));
				// Types 1 and 7 put the title and the tip into the title and content views next to
				// the small icon. Other types show the tip in the progress-text view beside the
				// large image. For example, type 7 with no iconPath shows the drawable, the title
				// and the tip.
				if(msgType == 1
						|| msgType == 7){
					imageControllerId = "galrovel_notification_icon";
					setTextView(
							contentView, 
							IdentifierGetter.getIDIdentifier(
									context, 
									"galrovel_notification_title"), 
							msgMap.get("title"), 
							View.VISIBLE);
					setTextView(
							contentView, 
							IdentifierGetter.getIDIdentifier(
									context, 
									"galrovel_notification_content"), 
							failedTips, 
							View.VISIBLE);
				} else {
					imageControllerId = "galrovel_notification_image";
					// 在进度文字处显示失败提示
					setTextView(contentView, IdentifierGetter
							.getIDIdentifier(context,
									"galrovel_notification_text_progress"), failedTips,
							View.VISIBLE);
				}
				
				if (path != null) {
					// 设置图片
					setImageViewBitmap(contentView, IdentifierGetter
							.getIDIdentifier(context, imageControllerId),
					// 生成图位图
							BitmapFactory.decodeFile(path), View.VISIBLE);

				} else {
					// 设置图片
					setImageViewResuce(
							contentView,
							IdentifierGetter.getIDIdentifier(context,
									imageControllerId),
							IdentifierGetter.getIndentifier(context,
									"galrovel_notification",
									"drawable"),
							View.VISIBLE);
				}
				return contentView;
		}
	}.build();
	// Number 4 marks the failure notice, so it does not replace the in-progress notice (number 3)
	// for the same id.
	NotificationManager manager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
	// 将通知发出。
	manager.notify(msgMap
			.get("id"),
			4,
			notification);
	}
	
	/**
	 * 创建一个浏览器类型的推送消息
	 * 
	 * @param context
	 *            上下文。
	 * @param msgMap
	 *            推送消息内容。
	 */
	public static void createBrowserNotification(final Context context,
			final Map<String, String> msgMap) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {

				// doInBackground and onPostExecute must build the same path: SD root, then
				// .galrovel/notifySDK/img/, then the Base64 of "icon". If they differ, the image
				// lookup in onPostExecute misses the downloaded file.
				String sdPath = SDHandler.getSDRootDIR();

				String storeDir = sdPath + "/.galrovel/notifySDK/img/";

				int result = BreakpointResumeDownloader.doBreakpointResumeDownload(
						context,
						msgMap
								.get("icon"),
						storeDir,
						Encrypter
								.BASE64Encoder(msgMap
										.get("icon")
										.getBytes()),
						null);
				// 返回0或3时图标可用
				return result == 0 || result == 3;
			}

			@Override
			protected void onPostExecute(final Boolean result) {
				// The bundle with iconPath goes only to the click intent. This kind does not
				// override the delete hook, so no delete intent is attached.
				final Bundle bundle = BundleBuilder.buildBundle(msgMap);
				if (result) {
					// 如果图片成功，则将图片路径放入bundle
					bundle.putString("iconPath", SDHandler
							.getSDRootDIR()
							+ "/.galrovel/notifySDK/img/"
							+ Encrypter.BASE64Encoder(msgMap.get(
									"icon").getBytes()));
				}
				final Notification notification = new Builder(
						IdentifierGetter.getIndentifier(context,
								"galrovel_notification",
								"drawable"), msgMap,
						System.currentTimeMillis()) {
					@Override
					protected PendingIntent addClickIntent() {

						Intent intent = new Intent(context,
								BrowserNotificationClickHandler.class);

						intent.putExtra("data", bundle);
						Uri data = Uri
								.parse("custom://"
										+ msgMap.get("id"));
						intent.setData(data);
						return PendingIntent.getService(context, 0, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
					}

					@Override
					protected RemoteViews addRemoteView() {
						// 布局里面的控件id的取法，R.layout.main得到出来的就是int型号

						int msgType = Integer.valueOf(msgMap.get("type"));

						RemoteViews contentView = new RemoteViews(
								context.getPackageName(),
								IdentifierGetter
										.getIndentifier(
												context,
												"galrovel_notification",
												"layout"));

						String imageID = "galrovel_notification_icon";

						// Type 2 shows title and msg with the small icon. Every other type uses
						// the large image view; the download prompt instead picks the large view
						// only for type 3.
						if (msgType == 2) {
							// 类型2显示标题和内容。
							setTextView(contentView, IdentifierGetter
									.getIDIdentifier(
											context,
											"galrovel_notification_title"),
									msgMap.get("title"),
									View.VISIBLE);
							setTextView(contentView, IdentifierGetter
									.getIDIdentifier(
											context,
											"galrovel_notification_content"),
									msgMap.get("msg"),
									View.VISIBLE);
						} else {
							// 其他类型使用大图控件。
							imageID = "galrovel_notification_image";
						}

						// When the icon is usable, it is decoded from the same stored path
						// computed in doInBackground. On failure the view falls back to the
						// bundled drawable plus title and msg, whatever the type.
						if (result) {
							// 设置图片
							setImageViewBitmap(contentView, IdentifierGetter.getIDIdentifier(
									context,
									imageID),
									BitmapFactory.decodeFile(SDHandler.getSDRootDIR()
											+ "/.galrovel/notifySDK/img/"
											+ Encrypter.BASE64Encoder(msgMap.get("icon")
													.getBytes())),
									View.VISIBLE);
						} else {
							// 设置图片
							setImageViewResuce(
									contentView,
									IdentifierGetter.getIDIdentifier(context,
											"galrovel_notification_icon"),
									IdentifierGetter.getIndentifier(context,
											"galrovel_notification",
											"drawable"),
									View.VISIBLE);
							// 加入文字（图片加载失败，文字类型展示）
							setTextView(contentView, IdentifierGetter
									.getIDIdentifier(
											context,
											"galrovel_notification_title"),
									msgMap.get("title"),
									View.VISIBLE);
							setTextView(contentView, IdentifierGetter
									.getIDIdentifier(
											context,
											"galrovel_notification_content"),
									msgMap.get("msg"),
									View.VISIBLE);
						}
						return contentView;

					}
				}.build();

				// Number 6 marks the browser notice for this message id.
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// 将通知发出。
				manager.notify(msgMap.get("id"), 6, notification);
			}

		}.execute();

	}
	
	/**
	 * 下载完成的通知
	 * 
	 */
	public static void createDownloadCompleteNoitification(final Context context,
			final Map<String, String> msgMap) {
		// The ticker is the install-tips string. A tap goes to the completion handler with the
		// message bundle, and no delete intent is attached.
		final Notification notification = new Builder(
				IdentifierGetter.getIndentifier(context,
						"galrovel_notification",
						"drawable"), 
				ResourceGetter.getString(context, 
						IdentifierGetter.getStringIdentifier(context, "galrovel_download_install_tips")),
				msgMap, System.currentTimeMillis()) {
			@Override
			protected PendingIntent addClickIntent() {
				Intent intent = new Intent(context,
						APKDownloadCompleteClickHandler.class);
				intent.putExtra("data",
						BundleBuilder.buildBundle(msgMap));
				Uri data = Uri.parse("custom://" + msgMap.get("id"));
				intent.setData(data);
				return PendingIntent.getService(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			@Override
			protected RemoteViews addRemoteView() {
				// 布局里面的控件id的取法，R.layout.main得到出来的就是int型号
				RemoteViews contentView = new RemoteViews(
						context.getPackageName(),
						IdentifierGetter
								.getIndentifier(
										context,
										"galrovel_notification",
										"layout"));
				
				String targetDownloadPath = SDHandler.getSDRootDIR() + "/.galrovel/notifySDK/apk/";
				// The APK is looked up under .galrovel/notifySDK/apk/, named by the Base64 of its
				// "url". A missing "url" throws NullPointerException.
				String targetName = Encrypter.BASE64Encoder(msgMap.get("url").getBytes());
				// When the downloaded APK can be read, its app name and icon replace the message
				// title and the bundled drawable. Otherwise the drawable is decoded to a Bitmap,
				// so both branches go through setImageViewBitmap. The cast expects a
				// BitmapDrawable, and any other Drawable type throws ClassCastException.
				APKFileInfo apkInfo = APKInfoGetter.getApkFileInfo(
						context, 
						targetDownloadPath + targetName);
				String installTitle = null;
				if(apkInfo != null){
					installTitle = apkInfo.getAppName();
					setImageViewBitmap(
							contentView, 
							IdentifierGetter.getIDIdentifier(context, 
									"galrovel_notification_icon"),
							((BitmapDrawable)apkInfo.getAppIcon()).getBitmap(),
							View.VISIBLE);
				} else {
					setImageViewBitmap(
							contentView, 
							IdentifierGetter.getIDIdentifier(context, 
									"galrovel_notification_icon"),
							BitmapFactory.decodeResource(context.getResources(), 
									IdentifierGetter.getIndentifier(context, 
											"galrovel_notification",
											"drawable")),
							View.VISIBLE);
				}
				// installTitle is non-null only when the APK was read and reported a name; in
				// every other case the message's "title" is shown instead.
				if(installTitle != null){
					setTextView(
							contentView, 
							IdentifierGetter.getIDIdentifier(context, 
									"galrovel_notification_title"),
							installTitle,
							View.VISIBLE);
				} else {
					setTextView(
							contentView, 
							IdentifierGetter.getIDIdentifier(context, 
									"galrovel_notification_title"),
							msgMap.get("title"),
							View.VISIBLE);
				}
				// The content line is always the install-tips string, so it reads the same whether
				// or not the APK could be inspected.
				setTextView(
						contentView, 
						IdentifierGetter.getIDIdentifier(context, 
								"galrovel_notification_content"),
						ResourceGetter.getString(context, 
								IdentifierGetter.getStringIdentifier(context, "galrovel_download_install_tips")), 
							View.VISIBLE);
				return contentView;
			}
		}.build();
		// Number 5 marks the completion notice; it posts separately and does not replace numbers 3
		// or 4 for the same id.
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 将通知发出。
		manager.notify(msgMap.get("id"), 
				5, 
				notification);
	}

	/**
	 * 设置图片
	 * 
	 * @param contentView
	 * @param viewID
	 * @param bitmap
	 * @param visible
	 */
	public static void setImageViewBitmap(RemoteViews contentView, int viewID,
			Bitmap bitmap, int visible) {
		// 设置图片
		contentView.setImageViewBitmap(viewID, bitmap);
		// 设置可见
		contentView.setViewVisibility(viewID, visible);
	}
	
	/**
	 * This matches setImageViewBitmap but passes a resource id. The image is then loaded from the
	 * app's resources when the views are applied, instead of being carried as a Bitmap.
	 */
	public static void setImageViewResuce(RemoteViews contentView, int viewID,
			int drawableId, int visible) {
		// 设置图片
		contentView.setImageViewResource(viewID, drawableId);
		// 设置可见
		contentView.setViewVisibility(viewID, visible);
	}

	/**
	 * 设置文字
	 * 
	 * @param contentView
	 * @param viewID
	 * @param text
	 * @param visible
	 */
	public static void setTextView(RemoteViews contentView, int viewID,
			CharSequence text, int visible) {
		// 设置文字
		contentView.setTextViewText(viewID, text);
		// 设置可见
		contentView.setViewVisibility(viewID, visible);
	}
	
	/**
	 * 设置Progress
	 * 
	 * @param contentView
	 * @param viewId
	 * @param progress
	 * @param visible
	 */
	public static void setProgressBar(RemoteViews contentView, int viewId,
			int progress, int visible){
		// The maximum is fixed at 100, so progress is a percentage from 0 to 100 and the bar is
		// never indeterminate. Visibility is set separately afterwards.
		contentView.setProgressBar(viewId, 100, progress, false);
		// 设置可见
		contentView.setViewVisibility(viewId, visible);
	}
	
	public static void createPopupNotification(final Context context,
			final Map<String, String> msgMap){
		
	}
	
	/**
	 * 通知显示后的回调
	 *
	 */
	public interface OnNotificationShowListener{
		/**
		 * This is called once per createDownloadingNotification call, after notify. It receives
		 * the posted Notification so the caller can act on it.
		 */
		void doAfterShowStuff(Notification notification);
	}
}
