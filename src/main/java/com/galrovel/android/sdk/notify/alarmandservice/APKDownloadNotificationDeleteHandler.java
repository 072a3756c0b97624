package com.galrovel.android.sdk.notify.alarmandservice;

/**
 * apk下载提示或下载失败通知被移除时的处理：同文本消息，记录消息id。
 */
public class APKDownloadNotificationDeleteHandler extends
		MsgNotificationDeleteHandler {
}
