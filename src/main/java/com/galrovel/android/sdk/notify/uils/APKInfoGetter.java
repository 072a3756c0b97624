/*
 * Reads the label and icon declared inside an APK file that need not be installed. The package
 * manager parses the archive, and then both source paths are pointed at the file so that loadLabel
 * and loadIcon can read its resources. A missing or unparsable file yields null.
 */
package com.galrovel.android.sdk.notify.uils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * apk文件信息获取。
 */
public class APKInfoGetter {

	/**
	 * 读取apk文件自身的应用名和图标。
	 * 
	 * @return 文件不存在或不是apk时返回null。
	 */
	public static APKFileInfo getApkFileInfo(Context context, String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		// 资源从apk文件本身读取
		ApplicationInfo appInfo = info.applicationInfo;
		appInfo.sourceDir = path;
		appInfo.publicSourceDir = path;
		return new APKFileInfo(appInfo.loadLabel(pm).toString(),
				appInfo.loadIcon(pm));
	}
}
