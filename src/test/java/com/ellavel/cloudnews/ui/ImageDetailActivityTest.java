/*
 * Tests the picture-set viewer. It reads its list of sets from the static
 * ShareApplication.draw_items, plus a starting index and the set at that index as extras. One test
 * steps from the first set to the second and checks the read record and favourite rows it writes,
 * and that a single tap hides the title bar. The other runs with the server stopped and checks
 * that pictures cached in "listitempicitem" still show, and that a set which fails to load clears
 * the previous set's texts. An adapter on mPager is taken as the sign that a set has loaded.
 */
package com.ellavel.cloudnews.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellavel.ServerTestBase;
import com.ellavel.StubServer;
import com.ellavel.app.ShareApplication;
import com.ellavel.cloudnews.R;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.PicListItem;
import com.utils.cache.DBHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest extends ServerTestBase {

	/**
	 * n_mark is "dutu_" + nid, e.g. "dutu_602". This is the key checked in the readitem and
	 * listitempicfa tables.
	 */
	static PicItem set(String nid) {
		PicItem p = new PicItem();
		p.nid = nid;
		p.cid = "dutu";
		p.title = "图集" + nid;
		p.icon = "/upload/p1.png";
		p.n_mark = "dutu_" + nid;
		return p;
	}

	static ImageDetailActivity open(int index) throws Exception {
		// The set is taken from draw_items by index, so each test must fill draw_items before
		// calling open.
		Intent in = new Intent().putExtra("current_index", index).putExtra("content", ShareApplication.draw_items.get(index));
		ImageDetailActivity a = Robolectric.buildActivity(ImageDetailActivity.class, in).setup().get();
		return waitFor(a);
	}

	static ImageDetailActivity waitFor(ImageDetailActivity a) throws Exception {
		until(() -> a.mPager.getAdapter() != null);
		return a;
	}

	@Test
	public void stepsThroughSetsAndStoresFavourite() throws Exception {
		ShareApplication.draw_items = new ArrayList<PicItem>(Arrays.asList(set("601"), set("602")));
		ImageDetailActivity a = open(0);
		// Set 601 loads 3 pictures from the server, and the caption shows the first picture's
		// text.
		assertEquals(3, a.mPager.getAdapter().getCount());
		assertEquals("晨光中的古城", ((TextView) a.findViewById(R.id.draw_content)).getText().toString());

		a.findViewById(R.id.draw_previous).performClick();
		// Index 0 has no earlier set, so draw_previous only shows a toast.
		assertEquals("没有更多图集了", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.draw_next).performClick();
		waitFor(a);
		assertEquals(4, a.mPager.getAdapter().getCount());
		// Showing set 602 records exactly one readitem row under its n_mark, and set 602 loads 4
		// pictures.
		assertEquals(1, DataSource.count("readitem", "nid='dutu_602'"));
		a.findViewById(R.id.draw_fav).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite button stores the current set (602), not the first one opened.
		assertEquals(1, DataSource.count("listitempicfa", "n_mark='dutu_602'"));

		// a single tap hides the title bar
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap. Idling 500 ms lets any
		// delayed tap handling run before the visibility check.
		a.mPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		a.mPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, a.findViewById(R.id.titlebar).getVisibility());
	}

	@Test
	public void readsCachedPicturesWithoutNetwork() throws Exception {
		PicListItem p = new PicListItem();
		p.nid = "990";
		p.title = "缓存的图";
		p.icon = "/upload/p2.png";
		// The cached row's n_mark is icon + nid, here "/upload/p2.png990".
		p.n_mark = p.icon + p.nid;
		p.des = "缓存的说明";
		p.author = "2026-12-15 08:00";
		DBHelper.getDBHelper().insert(Arrays.asList(p), "listitempicitem", PicListItem.class);
		ShareApplication.draw_items = new ArrayList<PicItem>(Arrays.asList(set("990"), set("991")));
		// With the server stopped, set 990 can only come from the cached row. finally restarts the
		// server.
		StubServer.stop();
		try {
			ImageDetailActivity a = open(0);
			// The single cached picture gives the pager a count of 1.
			assertEquals(1, a.mPager.getAdapter().getCount());
			assertEquals("缓存的图", ((TextView) a.findViewById(R.id.draw_title)).getText().toString());
			// the next set's pictures fail to load: none of this set's texts stay
			a.findViewById(R.id.draw_next).performClick();
			// The sleep gives the failed load of set 991 time to finish, and the idle delivers its
			// result on the main thread.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			// The title still switches to "图集991", the title set() gave that set.
			assertEquals("图集991", ((TextView) a.findViewById(R.id.title)).getText().toString());
			for (int id : new int[] { R.id.draw_title, R.id.draw_time, R.id.draw_content }) {
				assertEquals("", ((TextView) a.findViewById(id)).getText().toString());
			}
		} finally {
			StubServer.start();
		}
	}
}
