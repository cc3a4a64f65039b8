package com.ellavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;

/**
 * Base of the tests run against the stand-in server, which it starts before their class; and the
 * tests' helpers to wait on the main looper and to find views.
 */
public abstract class ServerTestBase {

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	/** Runs the main looper and polls until c gives neither null nor false (10 s); returns that. */
	public static <T> T until(Callable<T> c) throws Exception {
		return until(Duration.ZERO, c);
	}

	/** The same, moving the main looper's clock on by step each time. */
	public static <T> T until(Duration step, Callable<T> c) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (step.isZero()) {
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(step);
			}
			T v = c.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until the screen's list holds n items besides its header and footer views. */
	public static ListView list(Activity a, int n) throws Exception {
		return until(() -> {
			ListView lv = find(a.getWindow().getDecorView(), ListView.class);
			return lv != null && lv.getAdapter() != null
					&& lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n ? lv : null;
		});
	}

	/** The first view of class c in v's tree, or null. */
	public static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
