/*
 * Shows current_item in a WebView, either from a cached page file or from the server's JSON placed
 * into a template. initData first looks for sdPath/html/<nid>.html. On a miss, a worker thread
 * fetches Urls.article_url + nid, fills the {title}, {date}, {author} and {content} placeholders
 * and sends the page as handler message 2; any failure sends message 3. The page calls back
 * through the loadhtml bridge, whose showHTML swaps mapped image URLs for local paths and writes
 * the cache file. The toolbar adds a favorite, a day/night toggle and a one-item menu.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.Listitem;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 文章阅读页：current_item 是 ShareApplication.items 中第 current_index 条。
 * 文章由 assets/article.html 模板填入服务器返回的标题、日期、作者和正文显示，
 * 显示过的页面经 loadhtml 接口缓存到 sdPath/html/nid.html，下次不联网直接显示。
 */
public class AbsArticleActivity extends Activity {
	public Listitem current_item;
	public int current_index;
	public WebView wv;
	public View load;
	public TextView loadtext;
	public ImageView date_image;
	/**
	 * Set from the item in initData, then overwritten with the server's title by the fetch thread.
	 */
	public String title = "";
	/** 页面图片地址（去掉 Urls.main） -> 本地缓存文件地址，缓存页面时替换。 */
	public Map<String, String> urls = new HashMap<String, String>();
	public ReadTime time = new ReadTime();
	/**
	 * Reset by initData each time an article starts showing, giving the start point for a
	 * reading-time span.
	 */
	public Date start_time = new Date();
	/**
	 * Kept as a field so the menu item's click listener can dismiss it.
	 */
	PopupWindow menu;

	/**
	 * Message codes: 1 means the page is ready, 2 carries the filled template HTML in obj, 3 means
	 * loading failed. The Handler belongs to the UI thread that created the activity, so the
	 * worker in initData routes every WebView call through it.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				load.setVisibility(View.GONE);
				// 页面显示后按保存的字号（s、m、b）调整；没有保存过就保持模板的字号
				String size = PerfHelper.getStringData("set_text");
				// Only exactly one of s, m or b matches, so any other stored string keeps the
				// template's own size and never reaches the script string; e.g. "m" runs
				// fontSize('m').
				if (size.matches("[smb]")) {
					wv.loadUrl("javascript:fontSize('" + size + "')");
				}
				break;
			case 2:
				// Using Urls.main as the base URL lets relative links and image paths in the
				// content resolve against the server.
				wv.loadDataWithBaseURL(Urls.main, (String) msg.obj,
						"text/html", "utf-8", null);
				break;
			case 3:
				load.setVisibility(View.GONE);
				wv.loadUrl("file:///android_asset/errorzh.html");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article);
		// The item arrives serialized under the item extra; current_index defaults to 0 when the
		// extra is absent.
		current_item = (Listitem) getIntent().getSerializableExtra("item");
		current_index = getIntent().getIntExtra("current_index", 0);
		wv = (WebView) findViewById(R.id.article_webview);
		load = findViewById(R.id.loading);
		loadtext = (TextView) findViewById(R.id.load_text);
		date_image = (ImageView) findViewById(R.id.article_date_btn);
		addListener();
		initData();
	}

	public void addListener() {
		// JavaScript must be on for fontSize, nightMode, dayMode and the loadhtml bridge; file
		// access lets the cached pages load from sdPath.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAllowFileAccess(true);
		wv.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void showHTML(String nid, String n_mark, String html) {
				// Each key in urls is a path relative to Urls.main, and its full URL in the page
				// is replaced by the mapped local path, so the saved copy points at local files;
				// with an empty map the HTML is saved unchanged.
				for (Map.Entry<String, String> e : urls.entrySet()) {
					html = html.replace(Urls.main + e.getKey(), e.getValue());
				}
				try {
					// mkdirs creates the html folder on first use and returns false without error
					// when it already exists. The file name is nid, which is the path initData
					// looks for.
					new File(FileUtils.sdPath + "html/").mkdirs();
					FileOutputStream out = new FileOutputStream(FileUtils.sdPath
							+ "html/" + nid + ".html");
					// The page's inner HTML is wrapped back in an html tag and written as UTF-8; a
					// write failure only prints the stack trace.
					out.write(("<html>" + html + "</html>").getBytes("utf-8"));
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "loadhtml");
	}

	/**
	 * 显示 current_item：有缓存页面就直接打开，否则在后台取文章填入模板。
	 */
	public void initData() {
		start_time = new Date();
		// A null title becomes empty, so title holds a usable string before the fetch replaces it.
		title = current_item.title == null ? "" : current_item.title;
		load.setVisibility(View.VISIBLE);
		File file = new File(FileUtils.sdPath + "html/" + current_item.nid
				+ ".html");
		// A cached page skips the network fetch and the template entirely.
		if (file.exists()) {
			wv.loadUrl("file://" + file.getAbsolutePath());
			return;
		}
		// nid is copied into a final local, so the thread fetches the article it was started for
		// even if current_item changes later.
		final String nid = current_item.nid;
		new Thread() {
			public void run() {
				try {
					JSONObject jo = new JSONObject(ClientInfo.getinfo(
							Urls.article_url + nid,
							new ArrayList<NameValuePair>()));
					title = jo.getString("title");
					String html = readAsset("article.html")
							.replace("{title}", title)
							.replace("{date}", jo.getString("adddate"))
							.replace("{author}", jo.getString("author"))
							.replace("{content}", jo.getString("content"));
					// The filled HTML goes out as message 2 because the WebView may only be
					// touched on the UI thread.
					handler.sendMessage(handler.obtainMessage(2, html));
				} catch (Exception e) {
					e.printStackTrace();
					// Network, JSON and asset errors, including a missing field, all end in
					// message 3.
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	private String readAsset(String name) throws Exception {
		InputStream in = getAssets().open(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// The asset is read in 4 KB chunks until read returns -1, and the whole buffer is decoded
		// as UTF-8 at the end, so a multi-byte character split across two chunks still decodes
		// correctly.
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toString("utf-8");
	}

	/**
	 * 子类先处理页面里的链接，处理了返回 true。
	 */
	public boolean onClickLink(String url) {
		return false;
	}

	public void onPageFinish() {
	}

	/** 工具栏按钮（布局中 android:onClick）。 */
	public void onArticle_Click(View v) {
		int id = v.getId();
		if (id == R.id.article_favorite_btn) {
			// Stores the whole current item in the listitemfa table.
			DBHelper.getDBHelper().insertObject(current_item, "listitemfa");
			Utils.showToast(R.string.collect_success);
		} else if (id == R.id.article_date_btn) {
			// The saved isdate flag is flipped and stored before the page script runs, so true
			// means night mode; e.g. false becomes true, runs nightMode and shows the
			// article_date_btn_h icon.
			boolean night = !PerfHelper.getBooleanData("isdate");
			PerfHelper.setInfo("isdate", night);
			if (night) {
				wv.loadUrl("javascript:nightMode()");
				date_image.setImageResource(R.drawable.article_date_btn_h);
			} else {
				wv.loadUrl("javascript:dayMode()");
				date_image.setImageResource(R.drawable.article_date_btn_n);
			}
		} else if (id == R.id.article_more_btn) {
			showMenu(v);
		}
	}

	/**
	 * 更多菜单只有“文章字号”一项；它带 article_comments_btn 的 id，
	 * ArticleActivity.onArticle_MenuClick 据此打开字号设置。
	 */
	private void showMenu(View anchor) {
		TextView item = new TextView(this);
		item.setId(R.id.article_comments_btn);
		item.setText(R.string.setting_list_wenzhangzihao);
		item.setPadding(30, 20, 30, 20);
		item.setBackgroundColor(getResources().getColor(R.color.white));
		item.setTextColor(getResources().getColor(R.color.black));
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is dismissed first, then the item is handed to onArticle_MenuClick,
				// which is empty in this class.
				menu.dismiss();
				onArticle_MenuClick(v);
			}
		});
		// A new popup is built on every click of the more button and replaces the menu field.
		menu = new PopupWindow(item, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		menu.showAsDropDown(anchor);
	}

	public void onArticle_MenuClick(View v) {
	}

	/**
	 * 阅读时长：每篇文章累计的秒数记在 PerfHelper 的 "readtime_" + nid。
	 */
	public static class ReadTime {
		public void up_end_time(Date start, Date end, String nid, String flag) {
			// Whole seconds between the two dates are added to the stored total, and the fraction
			// is dropped each time; e.g. a 95.4 s read adds 95.
			int seconds = (int) ((end.getTime() - start.getTime()) / 1000);
			PerfHelper.setInfo("readtime_" + nid,
					PerfHelper.getIntData("readtime_" + nid) + seconds);
		}
	}
}
