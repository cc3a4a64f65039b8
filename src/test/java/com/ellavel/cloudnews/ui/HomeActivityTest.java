/*
 * Checks the home screen's navigation. Each section tile starts MainActivitys with the tile's own
 * view id in the "type" extra. A tap on the last gallery item opens ImageDetailActivity with an
 * index and the chosen picture set. The gallery is found through HomeFragmentTest.waitForGallery
 * once its data has loaded.
 */
package com.ellavel.cloudnews.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;

import com.ellavel.ServerTestBase;
import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.fragment.HomeFragmentTest;
import com.ellavel.entity.PicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ServerTestBase {

	@Test
	public void tileOpensSectionAndItemOpensPictureSet() throws Exception {
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		a.findViewById(R.id.main_part3).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivitys.class.getName(), in.getComponent().getClassName());
		// The extra is the clicked view's id itself (R.id.main_part3), not a separate code.
		assertEquals(R.id.main_part3, in.getIntExtra("type", 0));
		a.findViewById(R.id.main_part5).performClick();
		assertEquals(R.id.main_part5, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));

		Gallery g = HomeFragmentTest.waitForGallery(a.getWindow().getDecorView());
		// The gallery holds 8 entries, and the click goes to the last one, position 7.
		assertEquals(8, g.getAdapter().getCount());
		g.performItemClick(g.getAdapter().getView(7, null, g), 7, 7);
		in = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), in.getComponent().getClassName());
		// Gallery position 7 arrives as current_index 2 and carries the set titled "七彩云南读图第3组", so
		// the index passed on is not the gallery position.
		assertEquals(2, in.getIntExtra("current_index", -1));
		assertEquals("七彩云南读图第3组", ((PicItem) in.getSerializableExtra("current_item")).title);
	}
}
