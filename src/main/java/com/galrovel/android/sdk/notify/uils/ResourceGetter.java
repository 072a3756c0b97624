/*
 * Reads a string resource by id from the context's resources.
 */
package com.galrovel.android.sdk.notify.uils;

import android.content.Context;

/**
 * 资源获取。
 */
public class ResourceGetter {

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
