/*
 * Resolves the app's base directory once, when the class loads, and builds names and paths under
 * it. sdPath ends with a slash, so callers append relative names directly.
 */
package com.utils;

import java.io.File;

import com.ellavel.app.ShareApplication;

/**
 * 应用的文件目录。
 */
public class FileUtils {
	public static String sdPath = initSdPath();
	public static String savePath = sdPath + "save/";

	/**
	 * Prefers external app storage and falls back to internal storage when that is null. The
	 * mkdirs result is ignored because the directory may already exist.
	 */
	private static String initSdPath() {
		ShareApplication app = ShareApplication.getApplication();
		File dir = app.getExternalFilesDir(null);
		if (dir == null) {
			dir = app.getFilesDir();
		}
		File f = new File(dir, "cloudnews");
		f.mkdirs();
		return f.getAbsolutePath() + "/";
	}

	/**
	 * 由图片地址得到缓存文件名。
	 */
	public static String converPathToName(String url) {
		return url.replaceFirst("^[a-zA-Z]+://", "").replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * sdPath 下的文件是否存在。
	 */
	public static boolean isFileExist(String path) {
		return new File(sdPath + path).exists();
	}
}
