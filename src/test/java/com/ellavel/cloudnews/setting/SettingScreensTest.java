/*
 * Tests the settings screens that send to the server or show fixed content. toast waits until the
 * latest toast has the given text and send presses a screen's send button. Each step of a form is
 * thus checked by the message it produces.
 */
package com.ellavel.cloudnews.setting;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.*;

import com.ellavel.ServerTestBase;
import com.ellavel.StubServer;
import com.ellavel.cloudnews.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest extends ServerTestBase {
	void toast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	void send(Activity a) throws Exception {
		a.findViewById(R.id.send).performClick();
	}

	@Test
	public void feedback() throws Exception {
		FeedBack a = Robolectric.buildActivity(FeedBack.class).setup().get();
		send(a);
		// An empty suggestion is rejected before anything is sent.
		toast(a.getString(R.string.feed_back_data_not_null));
		((EditText) a.findViewById(R.id.suggest_info)).setText("希望增加夜间模式");
		send(a);
		toast(a.getString(R.string.send_success));
		until(a::isFinishing);
	}

	@Test
	public void reporter() throws Exception {
		ReporterActivity a = Robolectric.buildActivity(ReporterActivity.class).setup().get();
		send(a);
		toast("图片不能为空");
		// A bitmap in the data extra satisfies the picture check, so the next check is reached.
		a.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		send(a);
		toast("评语不能为空");
		((EditText) a.findViewById(R.id.rep_content)).setText("路口积水严重");
		((EditText) a.findViewById(R.id.reporter_phone)).setText("1380000");
		send(a);
		toast("正确输入手机号码");
		((EditText) a.findViewById(R.id.reporter_phone)).setText("13800000000");
		// With the server down the send fails and the loading view is hidden again. The server is
		// restarted before the send that succeeds.
		StubServer.stop();
		try {
			send(a);
			toast("发送失败");
			assertEquals(View.INVISIBLE, a.findViewById(R.id.loading).getVisibility());
		} finally {
			StubServer.start();
		}
		send(a);
		toast("发送成功");
		assertTrue(a.isFinishing());
	}

	@Test
	public void versionQuestionsHelp() {
		Version a = Robolectric.buildActivity(Version.class).setup().get();
		assertEquals("AM: 1.0.0", ((TextView) a.findViewById(R.id.version_aid)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.version)).getText().toString().endsWith("1.0.0"));
		SettingQuestion q = Robolectric.buildActivity(SettingQuestion.class).setup().get();
		assertEquals(8, ((ListView) q.findViewById(R.id.infomationlist)).getAdapter().getCount());
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// There are three help pages, and the return button finishes the screen.
		assertEquals(3, ((Gallery) h.findViewById(R.id.help_gallery)).getAdapter().getCount());
		h.findViewById(R.id.help_return).performClick();
		assertTrue(h.isFinishing());
	}
}
