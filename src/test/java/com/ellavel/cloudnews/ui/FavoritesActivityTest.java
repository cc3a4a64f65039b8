/*
 * Checks the favourites screen against rows written straight into the local tables: an article in
 * "listitemfa" and a picture set in "listitempicfa". The first tab lists the article, and a
 * confirmed long press removes it from both the table and the list. The second tab, opened by
 * main_part2, shows the picture set. The list helper waits until the current tab's fragment has
 * built its list and that list holds at least one favourite.
 */
package com.ellavel.cloudnews.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.ellavel.ServerTestBase;
import com.ellavel.cloudnews.R;
import com.ellavel.entity.*;
import com.utils.cache.DBHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest extends ServerTestBase {

	@Test
	public void showsArticlesAndPictureSets() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		Listitem li = new Listitem();
		li.nid = "1001";
		li.title = "收藏的文章";
		db.insertObject(li, "listitemfa");
		PicItem p = new PicItem();
		p.title = "收藏的图集";
		p.icon = "/upload/p1.png";
		p.n_mark = "dutu_3001";
		db.insertObject(p, "listitempicfa");

		FavoritesActivity a = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		ListView lv = list(a);
		// Position 0 belongs to another view, so the single favourite sits at 1. The list counts 3
		// with it and 2 once it is deleted.
		assertEquals("收藏的文章", ((Listitem) lv.getItemAtPosition(1)).title);
		// a long press only asks: it is not also a click
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1));
		// Pressing the dialog's positive button confirms the deletion asked for by the long press.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the deletion and the list refresh run before the table and
		// count are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.select("listitemfa", Listitem.class, null, 0, 10).size());
		assertEquals(2, lv.getCount());

		a.findViewById(R.id.main_part2).performClick();
		lv = list(a);
		// A picture set is listed as a Pictorial whose piclist holds the stored PicItem.
		assertEquals("收藏的图集", ((Pictorial) lv.getItemAtPosition(1)).piclist.get(0).title);
	}

	/** the current tab's list, once it shows a row */
	ListView list(FavoritesActivity a) throws Exception {
		return until(() -> {
			// After a tab switch the fragment's view may not exist yet, so a null view counts as
			// not ready.
			ListView lv = a.frag.getView() == null ? null : (ListView) a.frag.getView().findViewById(R.id.list_content);
			// A count above 2 means at least one favourite row beyond the two other views.
			// Returning null keeps until polling.
			return lv != null && lv.getCount() > 2 ? lv : null;
		});
	}
}
