/*
 * Copies each entry of a string map into a new Bundle with putString, so every value reads back
 * with getString.
 */
package com.galrovel.android.sdk.notify.uils;

import android.os.Bundle;

import java.util.Map;

/**
 * Bundle构建器。
 */
public class BundleBuilder {

	/**
	 * 将消息内容的每一项以字符串放入Bundle。
	 */
	public static Bundle buildBundle(Map<String, String> msgMap) {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : msgMap.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		return bundle;
	}
}
