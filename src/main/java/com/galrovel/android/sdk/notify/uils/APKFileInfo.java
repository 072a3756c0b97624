/*
 * Holds an APK's label and icon as read by APKInfoGetter. Both fields are final and are set once
 * in the constructor.
 */
package com.galrovel.android.sdk.notify.uils;

import android.graphics.drawable.Drawable;

/**
 * apk文件的应用名和图标。
 */
public class APKFileInfo {
	private final String appName;
	private final Drawable appIcon;

	public APKFileInfo(String appName, Drawable appIcon) {
		this.appName = appName;
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}
}
