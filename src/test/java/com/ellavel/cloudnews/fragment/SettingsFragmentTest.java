/*
 * Robolectric tests of SettingsFragment that do not use the local server base class. open hosts a
 * fresh SettingsFragment and applies the transaction at once so its views can be found. icon reads
 * which drawable resource the push switch background was made from. The tests cover the rows that
 * start screens, the push switch and clearing the cache.
 */
package com.ellavel.cloudnews.fragment;

import static com.ellavel.ServerTestBase.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.ellavel.cloudnews.R;
import com.ellavel.entity.Listitem;
import com.ellavel.push.PushService;
import com.utils.FileUtils;
import com.utils.cache.*;

import java.io.File;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
	Activity open() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SettingsFragment.getInstance()).commit();
		// executePendingTransactions makes the commit take effect before findViewById is called.
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	int icon(Activity a) {
		return shadowOf(a.findViewById(R.id.push_switcher).getBackground()).getCreatedFromResId();
	}

	@Test
	public void rowsOpenTheirScreens() {
		Activity a = open();
		int[] rows = { R.id.layout_favorite, R.id.layout_share, R.id.layout_textsize, R.id.layout_help, R.id.layout_question,
				R.id.layout_baoliao, R.id.layout_feedback, R.id.layout_version };
		String s = "";
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			// getShortClassName gives a leading-dot name for classes under the app package and the
			// full name otherwise, as for the Weibo row.
			s += shadowOf(a).getNextStartedActivity().getComponent().getShortClassName() + " ";
		}
		assertEquals(".ui.FavoritesActivity com.ellavel.weibo.WeiboGuanliActivity .setting.TextSize .setting.HelpActivity "
				+ ".setting.SettingQuestion .setting.ReporterActivity .setting.FeedBack .setting.Version ", s);
	}

	@Test
	public void pushSwitch() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Activity a = open();
		assertEquals(R.drawable.ic_setting_push_on, icon(a));
		a.findViewById(R.id.push_switcher).performClick();
		// The stored push_switcher flag is true when push is off. The press sets it, shows the off
		// icon and stops PushService.
		assertTrue(PerfHelper.getBooleanData("push_switcher"));
		assertEquals(R.drawable.ic_setting_push_off, icon(a));
		assertEquals(PushService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		// A newly opened fragment reads the stored flag and shows the off icon too.
		assertEquals(R.drawable.ic_setting_push_off, icon(open()));
		// The whole push row toggles as well as the switch.
		a.findViewById(R.id.layout_push).performClick();
		assertFalse(PerfHelper.getBooleanData("push_switcher"));
		assertEquals(R.drawable.ic_setting_push_on, icon(a));
		assertEquals(PushService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void clearCache() throws Exception {
		Listitem li = new Listitem();
		li.nid = "5";
		DBHelper.getDBHelper().insertObject(li, "listitemfa");
		File f = new File(FileUtils.sdPath + "image/a.png");
		f.getParentFile().mkdirs();
		f.createNewFile();
		Activity a = open();
		a.findViewById(R.id.layout_clearcache).performClick();
		// Clearing needs confirming in a dialog, and the toast then marks that the clear has
		// finished.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String done = a.getString(R.string.setting_cleanup);
		until(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, DBHelper.getDBHelper().select("listitemfa", Listitem.class, null, 0, 10).size());
		assertFalse(f.exists());
	}
}
