/*
 * Tests the push check. MyPushReceiver, on PushService.ACTION_CHECK, asks the server, stores each
 * answer in the push table and may post a notification that opens the pushed article. check runs
 * one check and waits until the table holds n rows, so n counts the checks made so far in a test.
 * checkServing restarts server.py on a temporary copy of stubs/data.json with the push aid and msg
 * replaced. Other tests cover the boot receiver, the push switch and PushService's repeating
 * checks.
 */
package com.ellavel.cloudnews.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import com.ellavel.ServerTestBase;
import com.ellavel.StubServer;
import com.ellavel.cloudnews.ui.ArticleActivity;
import com.ellavel.entity.Listitem;
import com.ellavel.push.*;
import com.utils.cache.*;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTestBase {
	Context c = RuntimeEnvironment.getApplication();
	ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	/** the stored push answers, once a check stored the n-th */
	List<pushinfo> stored(int n) throws Exception {
		List<pushinfo> l = until(() -> {
			List<pushinfo> s = DBHelper.getDBHelper().select("push", pushinfo.class, null, 0, 9);
			return s.size() < n ? null : s;
		});
		// The pause and the main-looper idle let work that follows the store run before
		// notifications are read.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		return l;
	}

	/** the n-th check */
	List<Notification> check(int n) throws Exception {
		MyPushReceiver.m_NotificationManager = null;
		new MyPushReceiver().onReceive(c, new Intent(PushService.ACTION_CHECK));
		assertEquals(n, stored(n).size());
		return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** the n-th check, while the server answers with aid and msg */
	List<Notification> checkServing(String aid, String msg, int n) throws Exception {
		JSONObject d = new JSONObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()), "UTF-8"));
		// Only push.aid and push.msg change, and the rest of the data file is served as before.
		d.getJSONObject("push").put("aid", aid).put("msg", msg);
		File f = File.createTempFile("push", ".json");
		Files.write(f.toPath(), d.toString().getBytes("UTF-8"));
		// Port 80 must be free before server.py starts on the changed file.
		StubServer.stop();
		Process p = new ProcessBuilder("python3", "stubs/server.py", f.getPath()).start();
		try {
			until(() -> {
				try (Socket s = new Socket("127.0.0.1", 80)) {
					return true;
				} catch (Exception e) {
					return false;
				}
			});
			return check(n);
		} finally {
			// The custom server is killed and the shared one restarted even if the check fails.
			p.destroy();
			p.waitFor();
			StubServer.start();
		}
	}

	@Test
	public void eachPushOpensItsOwnArticleAndShowsItsWholeMessage() throws Exception {
		Intent i = shadowOf(check(1).get(0).contentIntent).getSavedIntent();
		assertEquals(ArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1002", ((Listitem) i.getSerializableExtra("item")).nid);
		// the parser hands the text over in pieces at & and <
		String msg = "G推送四：滇池 & <洱海> 周报";
		// n is 2 because the first check in this test already stored one answer.
		Notification n = checkServing("7702", msg, 2).get(0);
		assertEquals(msg, n.tickerText.toString());
		assertEquals("7702", ((Listitem) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("item")).nid);
	}

	@Test
	public void emptyMessagePostsNothing() throws Exception {
		// An empty msg is still stored as an answer but posts no notification.
		assertEquals(0, checkServing("1002", "", 1).size());
	}

	@Test
	public void pushSwitchedOffStartsAndChecksNothing() {
		new MyPushReceiver().onReceive(c, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(PushService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		// A true push_switcher means push is off, so boot no longer starts the service.
		PerfHelper.setInfo("push_switcher", true);
		new MyPushReceiver().onReceive(c, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(app.getNextStartedService());
		// started all the same (as the launcher screen does), the service stops itself unchecked
		ServiceController<PushService> s = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		// Ten seconds of main-looper time pass without any check broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertTrue(app.getBroadcastIntents().isEmpty());
		assertTrue(shadowOf(s.get()).isStoppedBySelf());
	}

	@Test
	public void serviceChecksUntilStopped() throws Exception {
		ServiceController<PushService> s = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		// With push on, the service's check lands within ten seconds and one answer is stored.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertEquals(1, stored(1).size());
		s.destroy();
		// Broadcasts from before destroy are cleared, so any found afterwards came after it.
		app.clearBroadcastIntents();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.HOURS);
		assertTrue(app.getBroadcastIntents().isEmpty());
	}
}
