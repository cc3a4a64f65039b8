package com.ellavel.cloudnews.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import com.ellavel.ServerTestBase;
import com.ellavel.StubServer;
import com.ellavel.cloudnews.ui.ArticleActivity;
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

	/** the stored push answers, once a check stored one */
	List<pushinfo> stored() throws Exception {
		List<pushinfo> l = until(() -> {
			List<pushinfo> s = DBHelper.getDBHelper().select("push", pushinfo.class, null, 0, 9);
			return s.isEmpty() ? null : s;
		});
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		return l;
	}

	List<Notification> check() throws Exception {
		MyPushReceiver.m_NotificationManager = null;
		new MyPushReceiver().onReceive(c, new Intent(PushService.ACTION_CHECK));
		assertEquals(1, stored().size());
		return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void checkPostsNotificationOpeningTheArticle() throws Exception {
		Intent i = shadowOf(check().get(0).contentIntent).getSavedIntent();
		assertEquals(ArticleActivity.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void emptyMessagePostsNothing() throws Exception {
		JSONObject d = new JSONObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()), "UTF-8"));
		d.getJSONObject("push").put("msg", "");
		File f = File.createTempFile("push-empty", ".json");
		Files.write(f.toPath(), d.toString().getBytes("UTF-8"));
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
			assertEquals(0, check().size());
		} finally {
			p.destroy();
			p.waitFor();
			StubServer.start();
		}
	}

	@Test
	public void bootStartsPushUnlessSwitchedOff() {
		new MyPushReceiver().onReceive(c, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(PushService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		PerfHelper.setInfo("push_switcher", true);
		new MyPushReceiver().onReceive(c, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(app.getNextStartedService());
	}

	@Test
	public void serviceChecksUntilStopped() throws Exception {
		ServiceController<PushService> s = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertEquals(1, stored().size());
		s.destroy();
		app.clearBroadcastIntents();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.HOURS);
		assertTrue(app.getBroadcastIntents().isEmpty());
	}
}
