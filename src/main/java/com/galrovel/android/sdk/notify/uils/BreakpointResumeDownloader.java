/*
 * Downloads a url into a directory and keeps unfinished bytes in fileName.tmp, so a later call can
 * continue from them with an HTTP Range request. The .tmp file survives every failure and becomes
 * the target only by rename after the full body has arrived. The int result is what the click
 * handler branches on.
 */
package com.galrovel.android.sdk.notify.uils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 断点续传下载器。
 */
public class BreakpointResumeDownloader {
	private static final String TAG = "BreakpointResumeDownloader";

	/**
	 * 下载进度的回调。
	 */
	public interface OnDownloadProgressListener {
		/**
		 * @param percent
		 *            已下载的百分比，只在增长时回调。
		 */
		void onProgress(int percent);
	}

	/**
	 * 断点续传下载，未完成的部分存为fileName.tmp，完成后改名为fileName。
	 * 
	 * @param listener
	 *            进度回调，可为null。
	 * @return 0下载完成，1网络或服务器错误（已下载的部分保留），2文件无法写入，3文件已存在（不发请求）。
	 */
	public static int doBreakpointResumeDownload(Context context, String url,
			String storeDir, String fileName, OnDownloadProgressListener listener) {
		File dir = new File(storeDir);
		File target = new File(dir, fileName);
		if (target.exists()) {
			return 3;
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return 2;
		}
		File temp = new File(dir, fileName + ".tmp");
		// length() is 0 for a missing file, so a first attempt sends no Range header.
		long done = temp.length();

		HttpURLConnection conn = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			// 206从断点处追加，200从头开始
			if (code == HttpURLConnection.HTTP_OK) {
				// A 200 response resends the whole body, so the count restarts and the stream
				// opened below overwrites the .tmp file instead of appending to it.
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				LogUtils.i(TAG, "下载失败，响应码：" + code);
				return 1;
			}
			long length = conn.getContentLengthLong();
			// This is the full file size. With 4000 bytes kept and a Content-Length of 6000 it is
			// 10000. It is -1 when unknown, which turns off both the progress callbacks and the
			// short-body check.
			long total = length < 0 ? -1 : done + length;
			InputStream in = conn.getInputStream();
			try {
				out = new FileOutputStream(temp, done > 0);
			} catch (IOException e) {
				return 2;
			}
			byte[] buffer = new byte[8192];
			int lastPercent = -1;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				done += read;
				if (listener != null && total > 0) {
					int percent = (int) (done * 100 / total);
					if (percent > lastPercent) {
						lastPercent = percent;
						listener.onProgress(percent);
					}
				}
			}
			// A body that ends short counts as a network failure. What arrived stays in the .tmp
			// file for the next Range request.
			if (total >= 0 && done < total) {
				LogUtils.i(TAG, "连接中断，已下载" + done + "/" + total);
				return 1;
			}
		} catch (IOException e) {
			LogUtils.i(TAG, "下载失败：" + e);
			return 1;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return temp.renameTo(target) ? 0 : 2;
	}
}
