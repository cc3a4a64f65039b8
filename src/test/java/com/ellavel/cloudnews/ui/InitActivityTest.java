/*
 * Walks the app's start path with the frame clock paused. InitActivity registers a user, or keeps
 * a stored "set_user", then starts PushService and MainActivitys. When the server is down it
 * finishes instead with a network error toast. The main screen test goes on to check the cover
 * panel, the default list, a rotation that keeps the same activity, section switches from the
 * sliding menu, Back handling, and that destroying the screen drops a pending cover message. The
 * helpers advance the main looper in 50 ms frames, since nothing animates or lays out until the
 * clock moves.
 */
package com.ellavel.cloudnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ellavel.ServerTestBase;
import com.ellavel.StubServer;
import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.view.Panel;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.push.PushService;
import com.utils.Urls;
import com.utils.cache.PerfHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest extends ServerTestBase {
	/**
	 * One frame step; settle runs 20 of them, 20 × 50 ms = 1 s.
	 */
	static final Duration FRAME = Duration.ofMillis(50);

	/** The cover pans for as long as it is shown: frames (and layout) run only as the clock is advanced. */
	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	/** Polls until the splash starts the next screen or finishes (10 s). */
	private static Intent follow(Activity a) throws Exception {
		// The splash finishes both after starting the next screen and after a failure, so
		// finishing is the signal. One more frame runs anything posted at that moment, and a null
		// result means nothing was started.
		until(FRAME, a::isFinishing);
		shadowOf(Looper.getMainLooper()).idleFor(FRAME);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Runs the main looper through one second, frame by frame. */
	private static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(FRAME);
		}
	}

	private static MainActivitys openPart(MainActivitys m, int id) {
		// Settling before and after each click lets the sliding menu finish opening or closing, so
		// the state checks see the end of the animation.
		settle();
		m.findViewById(R.id.sidebar).performClick();
		settle();
		assertTrue(m.getSlidingMenu().isMenuShowing());
		m.findViewById(id).performClick();
		settle();
		assertFalse(m.getSlidingMenu().isMenuShowing());
		return m;
	}

	@Test
	public void firstStartRegistersAndOpensMainScreen() throws Exception {
		Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		Intent next = follow(init);
		assertEquals(MainActivitys.class.getName(), next.getComponent().getClassName());
		// Registration leaves a non-empty user id in "set_user".
		assertNotEquals("", PerfHelper.getStringData("set_user"));
		assertEquals(PushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		ActivityController<MainActivitys> c = Robolectric.buildActivity(MainActivitys.class, next).setup();
		MainActivitys m = c.get();
		Panel cover = (Panel) m.findViewById(R.id.leftPanel);
		// The main screen opens with the cover panel shown over the content.
		assertTrue(cover.isOpen());
		Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.content);
		ListFragment list = (ListFragment) f;
		assertEquals("zuixin", list.parttype);
		// The default "zuixin" list is waited on until it holds at least 20 items; item 19 comes
		// from the server's page.
		until(FRAME, () -> list.list_adapter != null && list.list_adapter.datas.size() >= 20);
		assertTrue(((Listitem) list.list_adapter.datas.get(19)).title.startsWith("春城今日要闻"));

		// turning the phone keeps the screen and its list
		RuntimeEnvironment.setQualifiers("+land");
		// Applying "+land" and a configuration change keeps the same activity and fragment
		// instance, so the screen is not recreated on rotation.
		c.configurationChange();
		assertSame(m, c.get());
		assertSame(list, m.getSupportFragmentManager().findFragmentById(R.id.content));

		// a menu item swaps the content fragment and the sidebar icon once the menu has closed
		openPart(m, R.id.main_part3);
		// The chosen section's fragment is registered under the menu item's id as a string tag,
		// and the sidebar button takes that section's drawable.
		f = m.getSupportFragmentManager().findFragmentById(R.id.content);
		assertEquals("yunnan", ((ListFragment) f).parttype);
		assertSame(f, m.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.main_part3)));
		assertEquals(R.drawable.slidebar_menu_yunnan_btn,
				shadowOf(m.findViewById(R.id.sidebar).getBackground()).getCreatedFromResId());

		// Back closes an open menu, then reopens the cover once it is closed
		m.findViewById(R.id.sidebar).performClick();
		settle();
		// The first Back returns true by closing the menu the sidebar opened. The cover stays as
		// it was.
		assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		settle();
		assertFalse(m.getSlidingMenu().isMenuShowing());
		m.findViewById(R.id.welcome_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A touch on welcome_view closes the cover, and the next Back reopens it instead of
		// leaving the screen.
		assertFalse(cover.isOpen());
		assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(cover.isOpen());

		// leaving the screen drops the ad popup still waiting for its 15 s
		c.destroy();
		// Message what = 0 on coverHandler is the pending popup; destroying the screen must remove
		// it.
		assertFalse(m.coverHandler.hasMessages(0));
	}

	@Test
	public void registrationFailureShowsNetworkError() throws Exception {
		// With the server stopped, registration fails, the splash finishes without a next screen,
		// and "set_user" stays empty. finally restarts the server.
		StubServer.stop();
		try {
			Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
			assertNull(follow(init));
			assertTrue(init.isFinishing());
			assertEquals(init.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
			assertEquals("", PerfHelper.getStringData("set_user"));
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void secondStartSkipsRegistration() throws Exception {
		// A stored user id skips registration and is left unchanged.
		PerfHelper.setInfo("set_user", "1001");
		Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		Intent next = follow(init);
		assertEquals(MainActivitys.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", PerfHelper.getStringData("set_user"));
	}

	@Test
	public void jinbifangStepsBackAndForward() throws Exception {
		// main_part8 opens the web section, which loads Urls.jinbifang_url and shows the back and
		// forward buttons.
		MainActivitys m = openPart(Robolectric.buildActivity(MainActivitys.class).setup().get(), R.id.main_part8);
		View back = m.findViewById(R.id.page_back);
		View forward = m.findViewById(R.id.page_forward);
		assertEquals(View.VISIBLE, back.getVisibility());
		WebView wv = (WebView) m.findViewById(R.id.webview);
		assertEquals(Urls.jinbifang_url, wv.getUrl());

		// links open inside the view; Robolectric's WebView loads nothing, so the pages are put in its history
		String p2 = Urls.jinbifang_url + "?page=2";
		String p3 = Urls.jinbifang_url + "?page=3";
		// false means the WebView loads the link itself instead of handing it elsewhere.
		assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, p2));
		shadowOf(wv).pushEntryToHistory(Urls.jinbifang_url);
		shadowOf(wv).pushEntryToHistory(p2);
		shadowOf(wv).pushEntryToHistory(p3);

		// The history ends on p3, so forward stays on p3. Back then goes to p2 and then to the
		// start page, a third back stays there, and forward returns to p2.
		forward.performClick();
		assertEquals(p3, wv.getUrl());
		back.performClick();
		assertEquals(p2, wv.getUrl());
		back.performClick();
		assertEquals(Urls.jinbifang_url, wv.getUrl());
		back.performClick();
		assertEquals(Urls.jinbifang_url, wv.getUrl());
		forward.performClick();
		assertEquals(p2, wv.getUrl());
	}
}
