/*
 * Drives the article comments list and the comment writer under Robolectric against the server set
 * up by ServerTestBase. Both screens get the article id as the "id" extra. The list helpers wait
 * for a first page, then read rows, items and the footer text off the list's adapter. The write
 * helper empties the local database and can first store a bound sina account, which decides
 * whether sending posts or redirects to account management. The server-error test restarts the
 * server in finally so that later tests still reach it.
 */
package com.ellavel.cloudnews.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import com.ellavel.ServerTestBase;
import com.ellavel.StubServer;
import com.ellavel.cloudnews.R;
import com.ellavel.entity.Listitem;
import com.ellavel.weibo.WeiboUserInfor;
import com.utils.cache.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleCommentsTest extends ServerTestBase {

	static Intent intent(Class c, String id) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", id);
	}

	/** Opens the comments screen and waits for the first page; returns its list. */
	static ListView comments(String id, ArticleCommentsActivity[] out) throws Exception {
		ArticleCommentsActivity a = Robolectric.buildActivity(ArticleCommentsActivity.class,
				intent(ArticleCommentsActivity.class, id)).setup().get();
		ListView lv = find(a.findViewById(R.id.content), ListView.class);
		// a page shows rows, or its footer tells there are none (the adapter is set when a page arrives)
		until(() -> lv.getAdapter() != null && (rows(lv) > 0 || !footer(lv).equals(a.getString(R.string.loading))));
		out[0] = a;
		return lv;
	}

	static String footer(ListView lv) {
		// A list with header or footer views hands out an adapter that counts them too, so
		// position getCount() - 1 is the footer, and its text is read from a freshly built view.
		return text(lv.getAdapter().getView(lv.getCount() - 1, null, lv), R.id.footer_text);
	}

	/** Comment rows, besides the list's header and footer views. */
	static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static Listitem item(ListView lv, int n) {
		// Header views come first in the adapter, so n is shifted past them; n = 0 is the first
		// comment row.
		return (Listitem) lv.getAdapter().getItem(lv.getHeaderViewsCount() + n);
	}

	static AritcleCommentActivity write(String id, boolean bound) {
		// Emptying the database first means only bound decides whether an account exists, whatever
		// earlier tests stored.
		DBHelper.getDBHelper().deleteall();
		if (bound) {
			WeiboUserInfor u = new WeiboUserInfor();
			u.sname = "sina";
			u.userid = "u1";
			u.username = "测试用户";
			// Stored in the "weibouser" table; without this row, sending opens WeiboGuanliActivity
			// instead, as needsBindingWithoutAccount shows.
			DBHelper.getDBHelper().insertObject(u, "weibouser");
		}
		return Robolectric.buildActivity(AritcleCommentActivity.class,
				intent(AritcleCommentActivity.class, id)).setup().get();
	}

	static void send(AritcleCommentActivity w, String text, int toast) throws Exception {
		// Resetting keeps a toast left by an earlier step from satisfying the wait below.
		ShadowToast.reset();
		w.mEditText.setText(text);
		w.findViewById(R.id.send_btn).performClick();
		String want = w.getString(toast);
		// The result toast may come after performClick returns, so the latest toast is polled
		// until it matches.
		until(() -> want.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listsCommentsWithTotalAndPages() throws Exception {
		ArticleCommentsActivity[] a = new ArticleCommentsActivity[1];
		ListView lv = comments("1001", a);
		// Article 1001 has 23 comments: the total shows as "(23)", and the first page holds 20
		// rows with "网友23" on top.
		assertEquals("(23)", a[0].how_text.getText().toString());
		assertEquals(20, rows(lv));
		Listitem first = item(lv, 0);
		assertEquals("网友23", first.title);
		// a tall list shows its footer: reaching it loads the next page
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 8000);
		// The 480x8000 layout leaves room for the footer under 20 rows, which brings in the
		// remaining 23 - 20 = 3 rows. After that the footer reads no_more_data.
		until(() -> rows(lv) >= 23);
		assertEquals(23, rows(lv));
		assertEquals(a[0].getString(R.string.no_more_data), footer(lv));
	}

	@Test
	public void noComments() throws Exception {
		ArticleCommentsActivity[] a = new ArticleCommentsActivity[1];
		ListView lv = comments("4005", a);
		// With no comments, the footer carries article_comments_nodata rather than an empty page,
		// and the total reads "(0)".
		assertEquals(a[0].getString(R.string.article_comments_nodata), footer(lv));
		assertEquals("(0)", a[0].how_text.getText().toString());
	}

	@Test
	public void writeButtonOpensWriter() throws Exception {
		ArticleCommentsActivity[] a = new ArticleCommentsActivity[1];
		comments("2001", a);
		a[0].findViewById(R.id.article_comment_img).performClick();
		Intent next = shadowOf(a[0]).getNextStartedActivity();
		assertEquals(AritcleCommentActivity.class.getName(), next.getComponent().getClassName());
		// The writer receives the same article id that the list was opened with.
		assertEquals("2001", next.getStringExtra("id"));
	}

	@Test
	public void counterAndLengthLimit() {
		AritcleCommentActivity w = write("2002", true);
		// The counter starts at 140 for an empty box.
		assertEquals("140", w.zishu_textView.getText().toString());
		w.mEditText.getText().append("ab");
		// "ab" lowers the counter by 1 and "中" lowers it by 1 more, so two ASCII characters count
		// as one unit.
		assertEquals("139", w.zishu_textView.getText().toString());
		w.mEditText.getText().append("中");
		assertEquals("138", w.zishu_textView.getText().toString());
		for (int n = 0; n < 150; n++) {
			w.mEditText.getText().append("中");
		}
		// Extra input stops at 140 characters (2 ASCII + 138 Chinese). That is 1 + 138 = 139
		// units, so the counter stops at "1", not "0".
		assertEquals(2 + 138, w.mEditText.getText().length());
		assertEquals("1", w.zishu_textView.getText().toString());
	}

	@Test
	public void sendsAndCommentIsListedWithNewTotal() throws Exception {
		ArticleCommentsActivity[] a = new ArticleCommentsActivity[1];
		comments("2002", a);
		// The total shows as "(n)", and stripping the non-digits leaves n. It is read here because
		// earlier runs may already have posted to article 2002.
		int before = Integer.parseInt(a[0].how_text.getText().toString().replaceAll("\\D", ""));
		AritcleCommentActivity w = write("2002", true);
		// The nanoTime suffix makes the text unique, so the row checked below is this send and not
		// an earlier one.
		String text = "测试评论" + System.nanoTime();
		send(w, text, R.string.send_success);
		// A successful send empties the input box.
		assertEquals("", w.mEditText.getText().toString());
		// The list is opened again so it fetches the new total and puts the newest comment first.
		ListView lv = comments("2002", a);
		assertEquals("(" + (before + 1) + ")", a[0].how_text.getText().toString());
		Listitem first = item(lv, 0);
		// The new row carries the bound account's username from write(), with the sent text in
		// des.
		assertEquals("测试用户", first.title);
		assertEquals(text, first.des);
	}

	@Test
	public void emptyBox() throws Exception {
		// Sending an empty box only shows data_not_null.
		send(write("2002", true), "", R.string.data_not_null);
	}

	@Test
	public void needsBindingWithoutAccount() throws Exception {
		AritcleCommentActivity w = write("2002", false);
		w.mEditText.setText("你好");
		w.findViewById(R.id.send_btn).performClick();
		// With no stored account, sending starts the account-management screen, which is named by
		// class string here.
		assertEquals("com.ellavel.weibo.WeiboGuanliActivity",
				shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverErrorShowsFailure() throws Exception {
		AritcleCommentActivity w = write("2002", true);
		// With the server stopped the post fails and send_failure is expected. finally brings the
		// server back for the other tests.
		StubServer.stop();
		try {
			send(w, "你好", R.string.send_failure);
		} finally {
			StubServer.start();
		}
	}
}
