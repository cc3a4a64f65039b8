/*
 * Tests ArticleActivity on articles from the local server. open builds Listitems for the given
 * nids into ShareApplication.items and starts the activity on one of them. page waits for the
 * WebView's last loadDataWithBaseURL to contain the text, then checks its base URL. click presses
 * a button after resetting toasts, and noMore also checks the end-of-list toast. The tests walk
 * previous and next, follow an in-page link, save a favourite, open comments, apply the text size
 * and fall back to a cached or error page.
 */
package com.ellavel.cloudnews.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.ellavel.ServerTestBase;
import com.ellavel.app.ShareApplication;
import com.ellavel.cloudnews.R;
import com.ellavel.entity.Listitem;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest extends ServerTestBase {

	static ArticleActivity open(String... nids) {
		return open(0, nids);
	}

	/** Opens the list of nids at index; a null nid stands for a list's head placeholder. */
	static ArticleActivity open(int index, String... nids) {
		List<Listitem> items = new ArrayList<Listitem>();
		for (String nid : nids) {
			Listitem li = new Listitem();
			li.nid = nid;
			li.cid = "zuixin";
			li.getMark();
			items.add(li);
		}
		// ShareApplication.items is set before the activity is built, since the activity reads the
		// list from there.
		ShareApplication.items = items;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class);
		// The intent carries the chosen item and its index within that list.
		i.putExtra("item", items.get(index)).putExtra("current_index", index);
		return Robolectric.buildActivity(ArticleActivity.class, i).setup().get();
	}

	/** Waits until the page filled from the template holds text. */
	static void page(ArticleActivity a, String text) throws Exception {
		ShadowWebView.LoadDataWithBaseURL d = until(() -> {
			ShadowWebView.LoadDataWithBaseURL l = shadowOf(a.wv).getLastLoadDataWithBaseURL();
			// Only a load containing the text is returned, so an earlier page does not satisfy the
			// wait.
			return l != null && l.data.contains(text) ? l : null;
		});
		assertEquals(Urls.main, d.baseUrl);
	}

	static void click(ArticleActivity a, int id) {
		// Resetting first means that a toast read later came from this click.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void noMore(ArticleActivity a, int id) {
		click(a, id);
		assertEquals(a.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void walksTheListAndRecordsReadingTime() throws Exception {
		ArticleActivity a = open("1001", "1002");
		page(a, "昆明发布冬季出行指南");
		noMore(a, R.id.article_preve_btn);
		// Backdating the start by 5000 ms makes the next move record 5 seconds under
		// readtime_1001.
		a.start_time = new Date(System.currentTimeMillis() - 5000);
		click(a, R.id.article_next_btn);
		page(a, "春城今日要闻（第2条）");
		assertEquals(5, PerfHelper.getIntData("readtime_1001"));
		noMore(a, R.id.article_next_btn);
		click(a, R.id.article_preve_btn);
		page(a, "昆明发布冬季出行指南");
	}

	@Test
	public void linkOpensArticleAndPreviousWalksBack() throws Exception {
		ArticleActivity a = open("1001", "1003");
		page(a, "昆明发布冬季出行指南");
		ShadowWebView sw = shadowOf(a.wv);
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(a.wv, "link://1002"));
		assertEquals("javascript:get_link_info()", sw.getLastLoadedUrl());
		Object js = sw.getJavascriptInterface("android");
		Method m = js.getClass().getMethod("send_link_data", String.class);
		// a WebView lets script call only annotated methods (target SDK 17 and up)
		assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
		m.setAccessible(true);
		m.invoke(js, "{\"title\":\"春城今日要闻（第2条）\",\"icon_url\":\"\"}");
		page(a, "春城今日要闻（第2条）");
		// A linked article has no next, and previous returns to the article the link was followed
		// from.
		noMore(a, R.id.article_next_btn);
		click(a, R.id.article_preve_btn);
		page(a, "昆明发布冬季出行指南");
		assertEquals("1001", a.current_item.nid);
	}

	@Test
	public void favouriteAndCommentsButtons() throws Exception {
		// the first article below the list's head placeholder: previous stays on it
		ArticleActivity a = open(1, null, "1001");
		page(a, "昆明发布冬季出行指南");
		noMore(a, R.id.article_preve_btn);
		click(a, R.id.article_favorite_btn);
		assertEquals(a.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
		// The favourite is stored in the listitemfa table.
		assertEquals(1, DBHelper.getDBHelper().select("listitemfa", Listitem.class, "nid='1001'", 0, 10).size());
		click(a, R.id.article_comments_btn);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleCommentsActivity.class.getName(), next.getComponent().getClassName());
		// The comments screen gets the article's nid as id.
		assertEquals("1001", next.getStringExtra("id"));
	}

	@Test
	public void finishedPageTakesTheSavedTextSize() throws Exception {
		ArticleActivity a = open("1001");
		page(a, "昆明发布冬季出行指南");
		// Robolectric's WebView runs no page callbacks, so onPageFinished is called directly.
		shadowOf(a.wv).getWebViewClient().onPageFinished(a.wv, Urls.main);
		shadowOf(Looper.getMainLooper()).idle();
		// With no saved text size, no fontSize script is loaded.
		assertFalse(shadowOf(a.wv).getLastLoadedUrl().startsWith("javascript:fontSize"));
		PerfHelper.setInfo("set_text", "s");
		ArticleActivity b = open("1002");
		page(b, "春城今日要闻（第2条）");
		shadowOf(b.wv).getWebViewClient().onPageFinished(b.wv, Urls.main);
		shadowOf(Looper.getMainLooper()).idle();
		// Once set_text holds s, a finished page runs fontSize('s').
		assertEquals("javascript:fontSize('s')", shadowOf(b.wv).getLastLoadedUrl());
	}

	@Test
	public void cachedPageShownWithoutNetwork() throws Exception {
		ArticleActivity a = open("1002");
		page(a, "春城今日要闻（第2条）");
		Object bridge = shadowOf(a.wv).getJavascriptInterface("loadhtml");
		Method m = bridge.getClass().getMethod("showHTML", String.class, String.class, String.class);
		m.setAccessible(true);
		// showHTML stores the page for 1002 as html/1002.html. The next open of 1002 loads that
		// file instead of filling the template.
		m.invoke(bridge, "1002", "zuixin_1002", "<head></head><body>cached</body>");
		File f = new File(FileUtils.sdPath + "html/1002.html");
		try {
			ArticleActivity b = open("1002");
			assertEquals("file://" + f.getAbsolutePath(), shadowOf(b.wv).getLastLoadedUrl());
			assertNull(shadowOf(b.wv).getLastLoadDataWithBaseURL());
		} finally {
			// The cached file is deleted so other tests of 1002 load from the server.
			f.delete();
		}
	}

	@Test
	public void failedLoadShowsErrorPage() throws Exception {
		ArticleActivity a = open("99999");
		// An unknown nid fails to load and leaves the bundled error page.
		until(() -> "file:///android_asset/errorzh.html".equals(shadowOf(a.wv).getLastLoadedUrl()));
	}
}
