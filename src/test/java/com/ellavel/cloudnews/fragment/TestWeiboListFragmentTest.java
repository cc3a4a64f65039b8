/*
 * Tests the Weibo timeline fragment against the local server and checks the HTTP request the
 * client sends. The first test reads timeline rows, loads the second page from the footer, then
 * feeds the intent started by a row click to a WeiboInfoActivity. The second test sets
 * ShareApplication.mainurl to a string full of parameters. It then runs ClientInfo.getinfo against
 * a one-shot socket server to read back the exact request line.
 */
package com.ellavel.cloudnews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.ellavel.ServerTestBase;
import com.ellavel.app.ShareApplication;
import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.adapter.WeiboCommentListAdapter;
import com.ellavel.dao.ClientInfo;
import com.ellavel.fragment.ListFragment;
import com.ellavel.weibo.WeiboInfoActivity;
import com.ellavel.weibo.WeiboItemInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestWeiboListFragmentTest extends ServerTestBase {

	@Test
	public void showsTimelineAndOpensWeiboWithComments() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListFragment<WeiboItemInfor> f = TestWeiboListFragment.newInstance("1959444680");
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		ListView lv = list(a, 20);

		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("七彩云南资讯", text(row, R.id.wb_user_name));
		assertEquals("【早安云南】今天全省大部晴好，早晚温差大，注意添衣。", text(row, R.id.wb_text));
		assertEquals("来自iPhone客户端", text(row, R.id.wb_source));
		assertEquals("3", text(row, R.id.wb_pinglun_count));
		assertEquals("1", text(row, R.id.wb_zhuanfa_count));
		// The first weibo has pictures and is not a retweet, so its thumbnail shows and the
		// retweet box is hidden.
		assertEquals(View.VISIBLE, row.findViewById(R.id.myimageview).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.wv_retweeted).getVisibility());

		// a weibo without pictures hides the thumbnail
		row = lv.getAdapter().getView(2, null, lv);
		assertEquals(View.GONE, row.findViewById(R.id.myimageview).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.wb_no_pc).getVisibility());

		// a retweet shows the retweeted author and text
		row = lv.getAdapter().getView(3, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.wv_retweeted).getVisibility());
		assertEquals("春城小记者", text(row, R.id.wb_zf_username));
		assertEquals("海埂大坝的红嘴鸥今天到了，好多人在喂鸥。", text(row, R.id.wb_status));

		// the footer loads the second page (25 in all)
		int last = lv.getAdapter().getCount() - 1;
		lv.performItemClick(lv.getAdapter().getView(last, null, lv), last, last);
		lv = list(a, 25);

		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals("sina", in.getStringExtra("sname"));
		// Robolectric does not launch the started activity, so the intent is given to a freshly
		// built WeiboInfoActivity.
		WeiboInfoActivity w = Robolectric.buildActivity(WeiboInfoActivity.class, in).setup().get();
		ListView cl = list(w, 3);
		// The comment list's adapter is a HeaderViewListAdapter: position 0 shows the weibo itself
		// and position 1 the first comment.
		assertTrue(((HeaderViewListAdapter) cl.getAdapter()).getWrappedAdapter() instanceof WeiboCommentListAdapter);
		View weibo = cl.getAdapter().getView(0, null, cl);
		assertEquals("七彩云南资讯", text(weibo, R.id.wb_user_name));
		View c = cl.getAdapter().getView(1, null, cl);
		assertEquals("春城小记者", text(c, R.id.wb_commenter_name));
		assertEquals("早安！", text(c, R.id.wb_comment));
	}

	@Test
	public void weiboRequestCarriesNoNewsServerParameters() throws Exception {
		String mainurl = ShareApplication.mainurl;
		// mainurl is static, so the finally block restores it for later tests.
		ShareApplication.mainurl = "&uid=42&e=&platform=a&pid=1&mobile=x";
		// a server in the weibo API's place, that reads the request line
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// A loopback socket on port 0 gets a free port. The single executor task accepts one
			// connection, reads only its first line and answers with a minimal 200 carrying an
			// empty JSON object, so the client call can return.
			Future<String> line = Executors.newSingleThreadExecutor().submit(() -> {
				try (Socket s = ss.accept()) {
					String l = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes());
					return l;
				}
			});
			String path = "/2/statuses/user_timeline.json?source=k&uid=1959444680";
			ClientInfo.getinfo("http://127.0.0.1:" + ss.getLocalPort() + path, null);
			// The request line must equal the path exactly, so nothing from mainurl was appended.
			// The 10-second get keeps a request that never arrives from hanging the test.
			assertEquals("GET " + path + " HTTP/1.1", line.get(10, TimeUnit.SECONDS));
		} finally {
			ShareApplication.mainurl = mainurl;
		}
	}
}
