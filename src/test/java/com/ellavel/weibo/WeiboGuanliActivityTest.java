/*
 * Checks account binding on the weibo management screen. The stored sina account is removed first
 * so row 0 starts as "未绑定". A click runs the sign-in dialog, whose entered name becomes the stored
 * account. A second click asks before unbinding. Row 0 is rebuilt from the adapter for each check,
 * so its second title shows the stored state after each step.
 */
package com.ellavel.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.cache.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WeiboGuanliActivityTest {

	@Test
	public void bindsSinaThroughSignInAndUnbindsAfterConfirm() {
		DBHelper db = DBHelper.getDBHelper();
		db.delete_fav("weibouser", "sname=?", new String[] { "sina" });
		WeiboGuanliActivity a = Robolectric.buildActivity(WeiboGuanliActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.weiboguanli_list);
		assertEquals("未绑定", title2(lv));

		// An unbound row opens the sign-in dialog, whose only view is the name box.
		lv.performItemClick(null, 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("云岭网友");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the save and the list refresh that follow the dialog's button.
		shadowOf(Looper.getMainLooper()).idle();
		WeiboUserInfor u = db.select_one("sina");
		assertEquals("云岭网友", u.username);
		// The sign-in dialog builds userid as sname + ":" + name, here "sina:云岭网友".
		assertEquals("sina:云岭网友", u.userid);
		assertEquals("云岭网友", title2(lv));

		lv.performItemClick(null, 0, 0);
		d = ShadowAlertDialog.getLatestAlertDialog();
		// A bound row asks for confirmation instead of signing in again.
		assertEquals("是否取消绑定？", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Unbinding keeps a sina record, so select_one still returns one, but its userid is
		// cleared.
		assertNull(db.select_one("sina").userid);
		assertEquals("未绑定", title2(lv));
	}

	private static String title2(ListView lv) {
		// Builds a fresh view for row 0, so the text reflects the adapter's current data.
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(
				R.id.st_weibo_title2)).getText().toString();
	}
}
