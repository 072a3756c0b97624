/*
 * Wraps Android Base64. Its output names the downloaded APK files after their url.
 */
package com.galrovel.android.sdk.notify.uils;

import android.util.Base64;

/**
 * 编码工具。
 */
public class Encrypter {

	/**
	 * Base64编码，结果可作文件名：URL安全的字母表，不换行。
	 */
	public static String BASE64Encoder(byte[] data) {
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
