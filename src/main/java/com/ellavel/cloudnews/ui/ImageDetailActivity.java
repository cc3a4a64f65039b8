/*
 * Picture detail screen. It marks the opened item as read, loads the pictures for an id from the
 * local listitempicitem table, and fetches them from the network only when none are cached.
 * Fetched JSON is parsed into PicListItem rows and stored, so the next load for the same id comes
 * from the table. On each page change the picture's author field, filled from the JSON "time"
 * value, is shown in the draw_time label. A single tap toggles the title, and the rotation handler
 * moves the description and title.
 */
package com.ellavel.cloudnews.ui;

import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellavel.cloudnews.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.PicListItem;
import com.ellavel.ui.AbsImageDetailActivity;
import com.ellavel.view.ImageDetailViewPager;
import com.utils.Urls;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImageDetailActivity extends AbsImageDetailActivity {
	TextView mDrawTime;
	private ScrollView mScrollView;

	@Override
	public void onBeginCreate() {
		// Records the current item's n_mark as read before the base setup runs.
		DataSource.insertRead(current_item.n_mark);
		super.onBeginCreate();
	}

	@Override
	public void findview() {
		super.findview();
		drawdes.open();
		mDrawTime = (TextView) findViewById(R.id.draw_time);
		mScrollView = (ScrollView) findViewById(R.id.scroll_content);
	}

	@Override
	public void update() {
		super.update();
		// Zero page margin places pictures edge to edge.
		mPager.setPageMargin(0);
		// Only a single tap has an effect; long press and double tap are ignored.
		mPager.setOnViewListener(new ImageDetailViewPager.OnViewListener() {

			@Override
			public void onLongPress() {

			}

			@Override
			public void onDoubleTap() {

			}

			@Override
			public void onSingleTapConfirmed() {
				hidetitle();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) mScrollView
				.getLayoutParams();
		LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) des_title
				.getLayoutParams();
		// In landscape both views get right gravity and a 15-pixel right margin; in portrait they
		// are centred with a margin of 0.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			scrollParams.gravity = Gravity.RIGHT;
			scrollParams.rightMargin = 15;
			titleParams.gravity = Gravity.RIGHT;
			titleParams.rightMargin = 15;
		} else {
			scrollParams.gravity = Gravity.CENTER_HORIZONTAL;
			scrollParams.rightMargin = 0;
			titleParams.gravity = Gravity.CENTER_HORIZONTAL;
			titleParams.rightMargin = 0;
		}
	}

	@Override
	public void changeIndex(int index) {
		super.changeIndex(index);
		// author holds the JSON "time" value and stays unset when that key was absent.
		mDrawTime.setText(pics.get(index).author);
	}

	@Override
	public List getDataFromNet(String id) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		// nid is quoted in the query, so single quotes in the id are doubled
		ArrayList al = db.select("listitempicitem", PicListItem.class, "nid='"
				+ String.valueOf(id).replace("'", "''") + "'", 0, 100);
		if (al.size() == 0) {
			// The network request asks for the same window, offset 0 and count 100.
			al = getJsonString_pic(Urls.draw_content_url + id + "&offset=0&count=100", id);
		}
		return al;
	}

	public static ArrayList getJsonString_pic(String url, String cid)
			throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = getInfo(url);
		// Expects a top-level JSON array; in each object des, icon and title are required, because
		// getString throws JSONException when a key is missing, while time is optional.
		JSONArray json = new JSONArray(strs);
		ArrayList al = new ArrayList();
		int count = json.length();
		for (int i = 0; i < count; i++) {
			PicListItem o = new PicListItem();
			JSONObject obj = json.getJSONObject(i);
			o.nid = cid;
			// Straight single quotes in the text fields are replaced with ‘ before storing.
			o.des = obj.getString("des").replaceAll("'", "‘");
			o.icon = obj.getString("icon");
			if (obj.has("time")) {
				o.author = obj.getString("time").replaceAll("'", "‘");
			}
			o.title = obj.getString("title").replaceAll("'", "‘");
			// Per-picture key built from icon plus id; for example, icon "a.jpg" with cid "7"
			// gives "a.jpg7".
			o.n_mark = o.icon + cid;
			al.add(o);
		}
		// All parsed rows are inserted in one call; an empty array inserts nothing and returns an
		// empty list.
		db.insert(al, "listitempicitem", PicListItem.class);
		return al;
	}

	public static String getInfo(String url) throws Exception {
		// Sends no extra request parameters.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		return ClientInfo.getinfo(url, param);
	}

}
