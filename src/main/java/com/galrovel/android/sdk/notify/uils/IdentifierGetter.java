/*
 * Looks up resource ids by name and type in the app's own package, so the SDK's views and strings
 * are found at runtime. getIdentifier returns 0 when no such resource exists.
 */
package com.galrovel.android.sdk.notify.uils;

import android.content.Context;

/**
 * 按名称获取应用自身包内的资源id。
 */
public class IdentifierGetter {

	public static int getIndentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static int getIDIdentifier(Context context, String name) {
		return getIndentifier(context, name, "id");
	}

	public static int getStringIdentifier(Context context, String name) {
		return getIndentifier(context, name, "string");
	}
}
