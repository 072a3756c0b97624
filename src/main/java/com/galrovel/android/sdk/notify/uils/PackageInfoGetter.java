/*
 * Returns the icon resource id that the running app declares in its manifest.
 */
package com.galrovel.android.sdk.notify.uils;

import android.content.Context;

/**
 * 应用信息获取。
 */
public class PackageInfoGetter {

	/**
	 * @return 应用图标的资源id。
	 */
	public static int getAppIconID(Context context) {
		return context.getApplicationInfo().icon;
	}
}
