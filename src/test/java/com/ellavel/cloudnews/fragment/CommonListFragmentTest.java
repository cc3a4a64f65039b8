/*
 * Robolectric tests of the news list fragments, run against the local server. show builds a
 * FragmentActivity into the shared fields c and a, adds the fragment to android.R.id.content and
 * waits for the expected adapter row count. more clicks the footer row to load the next page the
 * same way. Rows are read through the ListView's own adapter, which puts one row before the data
 * and the footer after it, so data index i shows at list position i + 1.
 */
package com.ellavel.cloudnews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.ellavel.ServerTestBase;
import com.ellavel.StubServer;
import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.ui.ArticleActivity;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;

import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommonListFragmentTest extends ServerTestBase {
	ActivityController<FragmentActivity> c;
	FragmentActivity a;

	@Test
	public void zuixinShowsHeadGalleryAndArticles() throws Exception {
		// These 21 items are data index 0, drawn as the head gallery, and 20 more entries.
		ListFragment<Listitem> f = show(CommonListFragment.newInstance("zuixin"), 21);
		ListView lv = f.listview;
		assertNotNull(row(f, 1).findViewById(R.id.head_gallery));
		Listitem first = f.list_adapter.datas.get(1);
		assertEquals(first.title, text(row(f, 2), R.id.item_title));
		// List position 2 is data index 1, and the started ArticleActivity gets that index as
		// current_index.
		lv.performItemClick(row(f, 2), 2, 2);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(1, in.getIntExtra("current_index", -1));
		assertEquals(first.nid, ((Listitem) in.getSerializableExtra("item")).nid);
		// leaving the list stops the head gallery's timer
		c.destroy();
		// java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
		// this proves that destroy cancelled mTimer.
		assertThrows(IllegalStateException.class, () -> ((CommonListFragment) f).mTimer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
		// an empty head array gives no head row
		ListFragment<Listitem> y = show(CommonListFragment.newInstance("yunnan"), 6);
		assertEquals(y.list_adapter.datas.get(0).title, text(row(y, 1), R.id.item_title));
	}

	@Test
	public void footerLoadsNextPagesUntilNoMore() throws Exception {
		ListFragment<Listitem> f = show(CommonListFragment.newInstance("zuixin"), 21);
		// Each footer click adds a page: 21, then 41, then 46 rows, and the short third page ends
		// the list.
		more(f, 41);
		assertEquals("点击查看更多", text(footer(f), R.id.footer_text));
		more(f, 46);
		View footer = footer(f);
		assertEquals("没有更多数据了", text(footer, R.id.footer_text));
		// page counts from 0, so 2 means three pages were loaded.
		assertEquals(2, f.page);
		int last = f.listview.getCount() - 1;
		f.listview.performItemClick(footer, last, last);
		// a load would show "正在加载…" at once
		assertEquals("没有更多数据了", text(footer, R.id.footer_text));
	}

	@Test
	public void offlineShowsCachedRows() throws Exception {
		ListFragment<Listitem> f = show(CommonListFragment.newInstance("zuixin"), 21);
		String nid = f.list_adapter.datas.get(5).nid;
		// With the server down, the second fragment can only get its rows from what the first load
		// stored.
		StubServer.stop();
		try {
			f = show(CommonListFragment.newInstance("zuixin"), 21);
			// Repeated idle rounds give the failed request time to finish and hide the loading
			// view.
			for (int i = 0; i < 20; i++) {
				idle();
			}
			assertEquals(View.GONE, f.loading.getVisibility());
			assertEquals(21, f.list_adapter.getCount());
			assertEquals(nid, f.list_adapter.datas.get(5).nid);
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void refreshStartsAgainAtPageZero() throws Exception {
		ListFragment<Listitem> f = show(CommonListFragment.newInstance("zuixin"), 21);
		more(f, 41);
		Object old = f.list_adapter;
		f.onRefresh();
		// The wait keys on a new adapter instance, because the old one still holds rows.
		until(() -> f.list_adapter != old && f.list_adapter != null);
		assertNotSame(old, f.list_adapter);
		assertEquals(21, f.list_adapter.getCount());
		assertEquals(0, f.page);
	}

	@Test
	public void mobileShowsGroupsArticlesAndSubscriptions() throws Exception {
		ListFragment<Listitem> f = show(MobileFragment.newInstance("mobile_newspaper"), 11);
		StringBuilder kinds = new StringBuilder();
		for (Listitem li : f.list_adapter.datas) {
			// Character 6 of other marks each row's kind: 1 for a group title, 2 for an article
			// and 3 for a subscription row, as the row checks below show.
			kinds.append(li.other.charAt(6));
		}
		// the last group has no list: its title row is followed by its subscription row
		assertEquals("12223122313", kinds.toString());
		assertEquals("早间新闻", text(row(f, 1), R.id.mobile_news_title));
		assertEquals("发送 ZJ 到 10658000 订阅早间新闻", text(row(f, 5), R.id.mobile_news_subscribe));
		assertEquals(f.list_adapter.datas.get(1).title, text(row(f, 2), R.id.item_title));
		// The mobile list is a single page, so the footer reports the end at once.
		assertEquals("没有更多数据了", text(footer(f), R.id.footer_text));
		f.listview.performItemClick(row(f, 2), 2, 2);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(1, in.getIntExtra("current_index", -1));
	}

	@Test
	public void testFragmentsShowTheirLists() throws Exception {
		ListFragment<Listitem> f = show(TestListFragment.newInstance("zuixin"), 21);
		assertEquals("滇池湿地公园全面开放", text(row(f, 1), R.id.head_text));
		assertEquals(f.list_adapter.datas.get(1).title, text(row(f, 2), R.id.item_title));
		// a host the system re-creates shows the list again
		c.recreate();
		// recreate replaces the activity and its fragment, so the new fragment is looked up again
		// by its container id.
		f = (ListFragment<Listitem>) c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		waitRows(f, 21);
		// the comment list has no head row
		f = show(TestCommentListFragment.newInstance("zuixin"), 20);
		assertEquals(f.list_adapter.datas.get(0).title, text(row(f, 1), R.id.article_comment_title));
	}

	/** Hosts f in a FragmentActivity and waits for n rows (n -1: any rows). */
	ListFragment<Listitem> show(ListFragment<Listitem> f, int n) throws Exception {
		// Assigning c and a here keeps them on the activity that hosts the fragment shown last.
		c = Robolectric.buildActivity(FragmentActivity.class).setup();
		a = c.get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		waitRows(f, n);
		return f;
	}

	void more(ListFragment<Listitem> f, int n) throws Exception {
		// The footer is the ListView's last row, after the adapter's data.
		int last = f.listview.getCount() - 1;
		f.listview.performItemClick(footer(f), last, last);
		waitRows(f, n);
	}

	static void waitRows(ListFragment<Listitem> f, int n) throws Exception {
		// With n below 0 any non-empty adapter passes. Otherwise the count must match exactly, so
		// a wrong expected count never passes.
		until(() -> f.list_adapter != null && (n < 0 ? f.list_adapter.getCount() > 0 : f.list_adapter.getCount() == n));
		idle();
	}

	/**
	 * Runs queued main-looper tasks, sleeps so background work can post its results, then runs
	 * those too.
	 */
	static void idle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(ListFragment<Listitem> f, int position) {
		// Without a convert view, getView inflates a fresh row for the ListView position, header
		// and footer included.
		return f.listview.getAdapter().getView(position, null, f.listview);
	}

	static View footer(ListFragment<Listitem> f) {
		return row(f, f.listview.getCount() - 1);
	}
}
