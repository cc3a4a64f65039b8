/*
 * Downloads images into a cache directory, naming each file after its URL, and reuses a file
 * already there. downloadFile and downloadFileForSave differ only in the directory. Each call
 * starts a new thread, which decodes the file into a BitmapDrawable and sends it to the handler in
 * msg.obj as a DataTransport. A failure is only printed, and the handler gets no message.
 */
package com.utils.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;
import com.utils.FileUtils;

/**
 * 下载图片到缓存目录（或保存目录），完成后把图片发给 Handler。
 */
public class ImageLoadUtils {

	public static void downloadFile(String url, Handler handler) {
		// The image/ subfolder is the same cache that ImageWorker reads.
		download(url, FileUtils.sdPath + "image/", handler);
	}

	public static void downloadFileForSave(String url, Handler handler) {
		download(url, FileUtils.savePath, handler);
	}

	private static void download(final String url, final String dir,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					File file = fetch(url, dir);
					// With a null handler the image is only downloaded.
					if (handler != null) {
						DataTransport dt = new DataTransport();
						dt.bit = new BitmapDrawable(ShareApplication
								.getApplication().getResources(),
								BitmapFactory.decodeFile(file.getAbsolutePath()));
						Message msg = handler.obtainMessage();
						msg.obj = dt;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 图片不在 dir 中时下载它，返回缓存文件。
	 */
	static File fetch(String url, String dir) throws IOException {
		// converPathToName always maps the same URL to the same file. An existing file is returned
		// without any network access, even if it is stale.
		File file = new File(dir + FileUtils.converPathToName(url));
		if (file.exists()) {
			return file;
		}
		file.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		// Waits up to 20 seconds to connect and up to 20 seconds for each read.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		// Writes to a .tmp file and renames it at the end, so the exists check above never sees a
		// half-written download under the final name.
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] b = new byte[8192];
			int len;
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
		tmp.renameTo(file);
		return file;
	}
}
