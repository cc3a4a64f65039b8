/*
 * Shows one article at a time in the inherited WebView and moves between articles in two ways. The
 * prev and next buttons walk ShareApplication.items by current_index. Links inside an article
 * build a history in mapItem, keyed 0..mapIndex, which the same buttons walk first. A "link" URL
 * is resolved by the page's get_link_info script, whose answer returns through the "android"
 * JavaScript interface and linkHandler. The WebViewClient also opens images in a popup, caches
 * remote images on the SD card, applies day or night mode and ads after each page, and passes
 * uncached page HTML to window.loadhtml.showHTML.
 */
package com.ellavel.cloudnews.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.setting.TextSize;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Listitem;
import com.ellavel.ui.AbsArticleActivity;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends AbsArticleActivity {

	private boolean isLinkItem = false;
	/**
	 * Key in mapItem of the article being shown; 0 is the list article that started the current
	 * history.
	 */
	private int mapIndex = 0;
	private Map<Integer, Listitem> mapItem = new HashMap<Integer, Listitem>();

	private static final int REQUEST_CODE_TEXTSIZE = 101;
	PopupWindow pop = null;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.article_preve_btn) {
				try {
					// Inside a link history, one entry is stepped back before the list position is
					// touched.
					if (mapIndex > 0) {
						mapIndex--;
						current_item = mapItem.get(mapIndex);
						initData();
					} else if (current_index == 0) {
						Utils.showToast(R.string.no_more_data);
						if (current_item.isad != null
								&& current_item.isad.endsWith("true")) {
							current_index = 1;
							current_item = (Listitem) ShareApplication.items.get(current_index);
						}
					} else {
						// Records the reading time of the article being left before moving; the
						// next button does the same.
						time.up_end_time(start_time, new Date(),
								current_item.nid, "0");
						current_index--;
						if (current_index >= 0) {
							load.setVisibility(View.VISIBLE);
							current_item = (Listitem) ShareApplication.items.get(current_index);
							// An ad entry is not loaded as an article; the click goes to
							// onArticle_MenuClick, which for this button id reaches the superclass
							// handler.
							if (current_item.isad != null
									&& current_item.isad.endsWith("true")) {
								onArticle_MenuClick(v);
								return;
							}
						}
						// A move in the list starts a fresh link history holding only the new
						// item.
						mapItem = new HashMap<Integer, Listitem>();
						mapIndex = 0;
						mapItem.put(mapIndex, current_item);
						initData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == R.id.article_next_btn) {

				// Forward moves stay in the link history only while mapIndex > 0; from entry 0 the
				// button goes to the next list item even if later history entries exist.
				if (mapIndex > 0) {
					if (mapIndex < mapItem.size() - 1) {
						mapIndex++;
						current_item = mapItem.get(mapIndex);
						initData();
					} else {
						Utils.showToast(R.string.no_more_data);
					}
				} else if (current_index == ShareApplication.items.size() - 1) {
					Utils.showToast(R.string.no_more_data);
				} else {
					time.up_end_time(start_time, new Date(), current_item.nid,
							"0");
					current_index++;
					try {
						load.setVisibility(View.VISIBLE);
						current_item = (Listitem) ShareApplication.items.get(current_index);
						if (current_item.isad != null
								&& current_item.isad.endsWith("true")) {
							onArticle_MenuClick(v);
						} else {
							mapItem = new HashMap<Integer, Listitem>();
							mapIndex = 0;
							mapItem.put(mapIndex, current_item);
							initData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (id == R.id.content_return) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		}
	};

	@Override
	public void onArticle_Click(View v) {
		if (v.getId() == R.id.article_comments_btn) {
			Intent i = new Intent();
			i.setClass(this, ArticleCommentsActivity.class);
			i.putExtra("id", current_item.nid);
			startActivity(i);
		}
		super.onArticle_Click(v);
	}

	@Override
	public void finish() {
		System.out.println("------2234");
		super.finish();
	}

	@Override
	public void initData() {
		// An item with no nid falls back to list index 1, which is stored at the current history
		// key, and the loading view is hidden.
		if (TextUtils.isEmpty(current_item.nid)) {
			current_index = 1;
			current_item = (Listitem) ShareApplication.items.get(current_index);
			mapItem.put(mapIndex, current_item);
			Utils.showToast(R.string.no_more_data);
			load.setVisibility(View.GONE);
		} else {
			super.initData();
		}
	}

	@Override
	public void onArticle_MenuClick(View v) {
		if (v.getId() == R.id.article_comments_btn) {
			// Here the comments button id opens the TextSize screen, whose result is applied in
			// onActivityResult.
			startActivityForResult(
					new Intent().setClass(this, TextSize.class),
					REQUEST_CODE_TEXTSIZE);
		} else {
			super.onArticle_MenuClick(v);
		}
	}

	@Override
	public void addListener() {
		super.addListener();
		// The history is reset to just the opening article before the buttons are wired.
		mapItem = new HashMap<Integer, Listitem>();
		mapIndex = 0;
		mapItem.put(mapIndex, current_item);
		findViewById(R.id.article_preve_btn).setOnClickListener(listener);
		findViewById(R.id.article_next_btn).setOnClickListener(listener);
		findViewById(R.id.content_return).setOnClickListener(listener);

		wv.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// onClickLink gets the first chance, and a true result consumes the URL.
				if (onClickLink(url)) {
					return true;
				}
				// The first seven characters are cut off and the rest becomes the nid of a bare
				// Listitem; its title and icon are filled by send_link_data once get_link_info
				// runs in the page.
				if (url.startsWith("link")) {
					isLinkItem = true;
					current_item = new Listitem();
					current_item.nid = url.substring(7, url.length());
					current_item.getMark();
					wv.loadUrl("javascript:get_link_info()");
					return true;
				}

				if (url.endsWith(".jpg") || url.endsWith(".png")) {

					View v = LayoutInflater.from(ArticleActivity.this).inflate(
							R.layout.article_bigimage, null);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (pop != null) {
								pop.dismiss();
								pop = null;
							}
						}
					});
					// Only one image popup exists at a time; it is sized to the stored screen
					// width and height, and a tap dismisses it.
					if (pop != null) {
						pop.dismiss();
						pop = null;
					}
					pop = new PopupWindow(v, PerfHelper
							.getIntData(PerfHelper.phone_w), PerfHelper
							.getIntData(PerfHelper.phone_h));
					final ImageView bigimage = (ImageView) v
							.findViewById(R.id.articl_big_image);
					final TextView tv = (TextView) v
							.findViewById(R.id.image_info);
					// Passed to the download; when the image arrives it shows the drawable and the
					// inherited title, hiding the caption when the title is empty.
					Handler imageHandler = new Handler() {
						public void handleMessage(android.os.Message msg) {
							if (bigimage != null) {
								DataTransport dt = (DataTransport) msg.obj;
								bigimage.setImageDrawable(dt.bit);
								tv.setText(title);
								if (title.equals("") || "" == title) {
									tv.setVisibility(View.GONE);
								} else {
									tv.setVisibility(View.VISIBLE);
								}
							}
						};
					};
					new Thread() {
						public void run() {
							ImageLoadUtils.downloadFile(url, imageHandler);
						};
					}.start();
					tv.setText(title);

					pop.showAsDropDown(v);
				} else if (!"ellavel:touch:start".equals(url)
						&& !"ellavel:touch:move".equals(url)
						&& !"ellavel:touch:end".equals(url)) {
					// Other URLs open in ArticleLinkActivity, except the three ellavel:touch URLs,
					// which are consumed without action.
					Intent it = new Intent(ArticleActivity.this,
							ArticleLinkActivity.class);
					it.putExtra("url", url);
					startActivity(it);
				}
				return true;
			}

			public void onLoadResource(WebView view, String url) {
				if (url.startsWith("file")) {
					handler.sendEmptyMessage(1);
				} else {
					if (url.endsWith("png") || url.endsWith("jpg")) {
						handler.sendEmptyMessage(1);
						final String imagename = FileUtils
								.converPathToName(url);
						urls.put(url.replace(Urls.main, "").replaceAll(
								"file://", ""), "file://" + FileUtils.sdPath
								+ "image/" + imagename);
						new Thread() {
							public void run() {
								try {
									if (!FileUtils.isFileExist("image/"
											+ imagename)) {
										ImageLoadUtils.downloadFile(url, null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
					super.onLoadResource(view, url);
				}

			}

			public void onPageFinished(WebView view, String url) {
				handler.sendEmptyMessage(1);
				// The bundled error page skips the theming, ads, read marking and HTML caching
				// below.
				if (!"file:///android_asset/errorzh.html".equals(url)) {
					onPageFinish();
					// The "isdate" preference selects night mode: the page's nightMode() script
					// with a black background and white loading text; otherwise dayMode() and the
					// reverse.
					if (PerfHelper.getBooleanData("isdate")) {
						wv.loadUrl("javascript:nightMode()");
						date_image
								.setImageResource(R.drawable.article_date_btn_h);
						wv.setBackgroundColor(getResources().getColor(
								R.color.black));
						loadtext.setTextColor(getResources().getColor(
								R.color.white));
					} else {
						wv.loadUrl("javascript:dayMode()");
						date_image
								.setImageResource(R.drawable.article_date_btn_n);
						wv.setBackgroundColor(getResources().getColor(
								R.color.white));
						loadtext.setTextColor(getResources().getColor(
								R.color.black));
					}

					new ClientShowAd()
							.showAdPOP_UP(ArticleActivity.this, 2, 3, "");
					new ClientShowAd().showAdFIXED_Out(ArticleActivity.this,
							1, 4, findViewById(R.id.adcontent), "");
					DataSource.insertRead(current_item.n_mark);
					super.onPageFinished(view, url);
					File file = new File(FileUtils.sdPath + "html/"
							+ current_item.nid + ".html");
					// With no cached html file for this nid, the page is asked to pass its nid,
					// mark and head markup to window.loadhtml.showHTML; escapeJs keeps both values
					// from breaking out of the quoted JS strings.
					if (!file.exists()) {
						wv.loadUrl("javascript:window.loadhtml.showHTML('"
								+ escapeJs(current_item.nid)
								+ "','"
								+ escapeJs(current_item.n_mark)
								+ "','<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
					}
				}

			}
		});
		// Called from page script with the JSON from get_link_info; it sets the link item's title
		// and icon, then posts to linkHandler so that loading runs on the main thread.
		wv.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void send_link_data(String str) {
				// 返回的字符串是get_link_info()的json字符串
				try {
					JSONObject json = new JSONObject(str);
					current_item.title = json.getString("title");
					current_item.icon = json.getString("icon_url");
					linkHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "android");

	}

	private static String escapeJs(String s) {
		String value = String.valueOf(s);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c < 128 && Character.isLetterOrDigit(c)) || c == '_'
					|| c == '-' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Runs on the main thread after the JS bridge posts. It stores the linked item at the next
	 * history key, drops the keys after it and loads it.
	 */
	Handler linkHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Example: with history {0, 1, 2} and mapIndex moved back to 0, mapIndex becomes 1,
			// key 1 is replaced, and key 2 is removed since size 3 > 2.
			mapIndex++;
			mapItem.put(mapIndex, current_item);
			while (mapItem.size() > mapIndex + 1) {
				mapItem.remove(mapItem.size() - 1);
			}
			initData();
		}
	};

	@Override
	public void onPageFinish() {

	}

	@Override
	protected void onResume() {
		System.out.println("------------------------------12");

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen; the content_return button also reaches here, with a null
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ArticleActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_TEXTSIZE && wv != null) {
			// The "set_text" preference picks the argument of the page's fontSize script; any
			// value other than "s" or "m" gives 'b'.
			String size = PerfHelper.getStringData("set_text");

			if ("s".equals(size)) {
				wv.loadUrl("javascript:fontSize('s')");
			} else if ("m".equals(size)) {
				wv.loadUrl("javascript:fontSize('m')");
			} else {
				wv.loadUrl("javascript:fontSize('b')");
			}
		}
	}
}
