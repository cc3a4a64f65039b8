/*
 * Shows up to eight home recommendations in a Gallery. Once the view exists, a background thread
 * fetches them with getData and posts the result to the main thread. There, setData splits them
 * into article_items (sugfrom other than 1) and picture_items (sugfrom 1, converted to PicItem)
 * and installs a fresh adapter. A click passes the tapped entry, its index in the matching list
 * and that list to ItemClick, which must be set before the user can tap.
 */
package com.ellavel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.utils.Urls;
import com.utils.cache.ImageWorker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页推荐：最多八条，文章（sugfrom 0）和图集（sugfrom 1）放在一个 Gallery 里。
 */
public class HomeGalleryFragment extends Fragment {

	public interface ItemClick {
		void itemClick(Listitem li, int current_index, List current_items);
	}

	public Activity context;
	/**
	 * All entries in server order; Gallery positions index this list.
	 */
	List<Listitem> items = new ArrayList<Listitem>();
	/**
	 * Rebuilt on each setData; ItemClick receives one of these two lists together with an index
	 * into it.
	 */
	public ArrayList<Listitem> article_items = new ArrayList<Listitem>();
	public ArrayList<PicItem> picture_items = new ArrayList<PicItem>();
	ItemClick itemClick;
	Gallery gallery;
	Handler handler = new Handler();

	public void setItemClick(ItemClick itemClick) {
		this.itemClick = itemClick;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.home_gallery, container, false);
		gallery = (Gallery) v.findViewById(R.id.top_Gallery);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Listitem li = items.get(position);
				if (li.sugfrom == 1) {
					// A new PicItem is built and found by equals, which compares title and icon.
					// For example, if the third entry is the first picture, it gets index 0 in
					// picture_items.
					itemClick.itemClick(li, picture_items.indexOf(toPicItem(li)), picture_items);
				} else {
					// Listitem does not override equals, so indexOf finds this same object, which
					// setData stored.
					itemClick.itemClick(li, article_items.indexOf(li), article_items);
				}
			}
		});
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		new Thread() {
			public void run() {
				try {
					// Network access and parsing run off the main thread; only the result is
					// posted back, so views are touched on the main thread.
					final List<Listitem> list = getData();
					handler.post(new Runnable() {
						public void run() {
							setData(list);
						}
					});
				} catch (Exception e) {
					// On failure the error is only printed, and the Gallery keeps no adapter.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 从服务器取首页推荐，最多八条。
	 */
	public List<Listitem> getData() throws Exception {
		String json = ClientInfo.getinfo(Urls.home_url, new ArrayList<NameValuePair>());
		JSONArray array = new JSONObject(json).getJSONArray("list");
		List<Listitem> list = new ArrayList<Listitem>();
		// Stops at eight entries even when the server sends more.
		for (int i = 0; i < array.length() && i < 8; i++) {
			JSONObject obj = array.getJSONObject(i);
			Listitem o = new Listitem();
			o.nid = obj.getString("id");
			o.title = obj.getString("title");
			o.des = obj.optString("des");
			o.u_date = obj.optString("adddate");
			o.icon = obj.optString("icon");
			o.other = obj.optString("author");
			// A missing sugfrom reads as 0, so such entries are treated as articles.
			o.sugfrom = obj.optInt("sugfrom");
			// cid is not set here, so marks take the form "_id".
			o.getMark();
			list.add(o);
		}
		return list;
	}

	void setData(List<Listitem> list) {
		// Replaces the list rather than copying it, and both per-kind lists are cleared first so a
		// second call does not duplicate entries.
		items = list;
		article_items.clear();
		picture_items.clear();
		for (Listitem li : list) {
			if (li.sugfrom == 1) {
				picture_items.add(toPicItem(li));
			} else {
				article_items.add(li);
			}
		}
		gallery.setAdapter(new GalleryAdapter());
	}

	PicItem toPicItem(Listitem li) {
		PicItem p = new PicItem();
		p.nid = li.nid;
		p.title = li.title;
		p.icon = li.icon;
		p.n_mark = li.n_mark;
		return p;
	}

	class GalleryAdapter extends BaseAdapter {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The shared ShareApplication image worker loads the pictures for every item.
			return getItemView(position, items.get(position), convertView, parent, items.size(), ShareApplication.mImageWorker);
		}
	}

	/**
	 * 一条推荐：图片、标题、日期、作者、简介。
	 */
	public View getItemView(int position, Listitem li, View v, ViewGroup parent, int count, ImageWorker imageLoader) {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.home_item, null);
			// Each newly inflated item view fills the Gallery in both directions.
			v.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		((TextView) v.findViewById(R.id.head_item_title)).setText(li.title);
		((TextView) v.findViewById(R.id.head_item_date)).setText(formatDate(li.u_date));
		((TextView) v.findViewById(R.id.head_item_author)).setText(li.other);
		((TextView) v.findViewById(R.id.home_item_des)).setText(li.des);
		// Blank or one-character icons load nothing; other icons are paths relative to Urls.main.
		if (li.icon != null && li.icon.trim().length() > 1) {
			imageLoader.loadImage(Urls.main + li.icon, (ImageView) v.findViewById(R.id.home_item_image));
		}
		return v;
	}

	/**
	 * 显示用的日期：只留年月日。
	 */
	public String formatDate(String date) {
		// Keeps the first ten characters, for example yyyy-MM-dd from "yyyy-MM-dd HH:mm:ss"; null
		// and shorter text pass through unchanged.
		if (date != null && date.length() > 10) {
			return date.substring(0, 10);
		}
		return date;
	}
}
