/*
 * Holds process-wide static state that other screens read and write directly, such as the list
 * handed to the article reader, the shared image fetcher, a bitmap map and a date format. onCreate
 * sets the Handler in Utils.h, the instance reference, the database helper and the image fetcher,
 * and only then runs the framework's own setup. getVersionName reads the installed package's
 * version name.
 */
package com.ellavel.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Display;

import com.ellavel.entity.PicItem;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageFetcher;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareApplication extends Application {
	public static String mainurl;
	public static Handler download;
	/**
	 * Raw list that the list fragments overwrite just before they start ArticleActivity, so the
	 * reader gets the list that was tapped.
	 */
	public static List items;
	public static List<PicItem> draw_items;
	public static ImageFetcher mImageWorker;
	public static Display dis;
	public static String cache_path;
	public static boolean loadflag;
	public static String USER_FB = "user_fb";
	public static String USER_EMAIL = "user_email";
	public static String PINGLE = "pingle";
	public static String pic_upload = "http://upload.example/pigins.php";
	public static Map<String, Bitmap> kanwu_map=new HashMap<String, Bitmap>();

	public static ShareApplication instance;

	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Returns null until onCreate has run.
	 */
	public static ShareApplication getApplication() {
		return instance;
	}

	/**
	 * onCreate runs on the main thread, so the Handler stored in Utils.h is bound to the main
	 * looper. instance is assigned before the database helper is created, so getApplication()
	 * already returns this instance during that call.
	 */
	public void onCreate() {
		Utils.h = new Handler();
		ShareApplication.instance = this;
		DBHelper.getDBHelper();
		// List rows and header galleries call mImageWorker.loadImage, so the fetcher must exist
		// before any fragment draws.
		mImageWorker = new ImageFetcher();
		super.onCreate();
	}

	public String getVersionName() {
		// This default is returned only when the package lookup throws.
		String version = "1.0.0";
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
