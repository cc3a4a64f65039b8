/*
 * Hosts HomeFragment in a FragmentActivity, waits for its gallery of home items and checks that
 * tapping an item starts the screen for its kind. An article item starts ArticleActivity, and a
 * picture-set item starts ImageDetailActivity.
 */
package com.ellavel.cloudnews.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Gallery;

import com.ellavel.ServerTestBase;
import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.ui.ArticleActivity;
import com.ellavel.cloudnews.ui.ImageDetailActivity;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends ServerTestBase {

	@Test
	public void showsHomeItemsAndOpensArticleOrPictureSet() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, HomeFragment.newInstance()).commit();
		Gallery g = waitForGallery(a.getWindow().getDecorView());
		// There are eight home items, and each item view carries one child per item in its
		// yuandian group.
		assertEquals(8, g.getAdapter().getCount());
		View item = g.getAdapter().getView(1, null, g);
		assertEquals("七彩云南读图第1组", text(item, R.id.head_item_title));
		assertEquals(8, ((android.view.ViewGroup) item.findViewById(R.id.yuandian)).getChildCount());

		// the third item is the second article
		g.performItemClick(g.getAdapter().getView(2, null, g), 2, 2);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), in.getComponent().getClassName());
		// current_index 1 is the item's place among the articles, not its gallery position 2.
		assertEquals(1, in.getIntExtra("current_index", -1));
		assertEquals("1001", ((Listitem) in.getSerializableExtra("item")).nid);

		// the fifth item is the second picture set
		g.performItemClick(g.getAdapter().getView(4, null, g), 4, 4);
		in = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), in.getComponent().getClassName());
		// Likewise, the second picture set gets index 1, and current_items holds all three sets.
		assertEquals(1, in.getIntExtra("current_index", -1));
		assertEquals("七彩云南读图第2组", ((PicItem) in.getSerializableExtra("current_item")).title);
		assertEquals(3, ((ArrayList) in.getSerializableExtra("current_items")).size());
	}

	/** Waits for the gallery of the home items, shared with HomeActivityTest. */
	public static Gallery waitForGallery(View root) throws Exception {
		return until(() -> {
			Gallery g = (Gallery) root.findViewById(R.id.top_Gallery);
			// Returning null until the gallery exists and has an adapter keeps until waiting, and
			// the gallery itself becomes its result.
			return g != null && g.getAdapter() != null ? g : null;
		});
	}
}
