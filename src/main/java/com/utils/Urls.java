/*
 * Server addresses, resolved once when the class first loads from string resources through the
 * application context. The last three are built from main with fixed paths, so they change only
 * when main_url does. Static fields initialise top to bottom, so main must be declared before
 * them.
 */
package com.utils;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;

/**
 * 服务器地址，读自字符串资源。
 */
public class Urls {
	public static String main = getString(R.string.main_url);
	public static String list_url = getString(R.string.list_url);
	public static String draw_list = getString(R.string.draw_list);
	public static String draw_content_url = getString(R.string.draw_content_url);
	public static String article_url = getString(R.string.article_url);
	public static String pinglun_url = getString(R.string.pinglun_url);
	public static String review_url = getString(R.string.review_url);
	public static String suggest_url = getString(R.string.suggest_url);
	public static String register_url = main + "/api_v2.php?action=register";
	public static String home_url = main + "/api_v2.php?action=home";
	public static String jinbifang_url = main + "/jinbifang.php";

	private static String getString(int id) {
		return ShareApplication.getApplication().getString(id);
	}
}
