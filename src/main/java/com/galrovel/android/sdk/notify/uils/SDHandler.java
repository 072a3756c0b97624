/*
 * Gives the external storage root, under which the SDK keeps its downloaded APKs.
 */
package com.galrovel.android.sdk.notify.uils;

import android.os.Environment;

/**
 * SD卡工具。
 */
public class SDHandler {

	/**
	 * @return 外部存储根目录的路径。
	 */
	public static String getSDRootDIR() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
