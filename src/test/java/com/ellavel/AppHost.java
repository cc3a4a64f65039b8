package com.ellavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host would, against the running stand-in server: the Application, then the
 * manifest's launcher activity; runs the main looper in step with real time, follows each activity
 * that is started and prints the visible text of each screen whenever it changes. Not a test: run it
 * with `mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.seconds=N]`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		// Frames only as the clock moves, so the cover's endless pan runs in real time.
		ShadowChoreographer.setPaused(true);
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("app.seconds", 30);
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
		stack.add(launch(start));
		String shown = "";
		String toast = null;
		while (System.currentTimeMillis() < end && !stack.isEmpty()) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (ShadowToast.getLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
				toast = ShadowToast.getTextOfLatestToast();
				System.out.println("(toast) " + toast);
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			String text = "== " + top.get().getClass().getSimpleName() + " ==\n" + text(top.get().getWindow().getDecorView());
			if (!text.equals(shown)) {
				shown = text;
				System.out.println(text);
			}
			if (next != null) {
				if (top.get().isFinishing()) {
					top.pause().stop().destroy();
					stack.remove(top);
				} else {
					top.pause().stop();
				}
				stack.add(launch(next));
				continue;
			}
			if (top.get().isFinishing()) {
				top.pause().stop().destroy();
				stack.remove(stack.size() - 1);
				if (!stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
	}

	private ActivityController<? extends Activity> launch(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup();
	}

	private static String text(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(text(g.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
