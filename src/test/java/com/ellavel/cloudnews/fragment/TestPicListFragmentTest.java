package com.ellavel.cloudnews.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ellavel.ServerTestBase;
import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.ui.ImageDetailActivity;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.PicItem;
import com.ellavel.fragment.ListFragment;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestPicListFragmentTest extends ServerTestBase {

	@Test
	public void showsSetsInRowsOfTwoAndOpensASet() throws Exception {
		// cells as on a 480 px wide phone, so that not every row is on screen
		PerfHelper.setInfo(PerfHelper.phone_w, 480);
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListFragment f = TestPicListFragment.newInstance("dutu");
		f.setLayoutResource(R.layout.pic_list);
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		ListView lv = list(a, 10);
		ViewGroup row = (ViewGroup) lv.getAdapter().getView(1, null, lv);
		assertEquals(2, row.getChildCount());
		assertEquals("七彩云南读图第1组", text(row.getChildAt(0), R.id.image_text));

		// the footer loads sets 21 to 25: two full rows and a short last row
		int last = lv.getAdapter().getCount() - 1;
		lv.performItemClick(lv.getAdapter().getView(last, null, lv), last, last);
		lv = list(a, 13);
		assertEquals(1, ((ViewGroup) lv.getAdapter().getView(13, null, lv)).getChildCount());

		// tapping the second set, in a row reused from further down, opens it in the viewer, which marks it read
		row = (ViewGroup) lv.getAdapter().getView(1, lv.getAdapter().getView(6, null, lv), lv);
		row.getChildAt(1).findViewById(R.id.image_background).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(1, in.getIntExtra("current_index", -1));
		assertEquals("602", ((PicItem) in.getSerializableExtra("content")).nid);
		ImageDetailActivity d = Robolectric.buildActivity(ImageDetailActivity.class, in).setup().get();
		until(() -> d.pics.size() > 0);
		assertEquals(4, d.mPager.getAdapter().getCount());
		assertEquals(1, DataSource.count("readitem", "nid='dutu_602'"));
	}
}
