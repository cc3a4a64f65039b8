/*
 * Shows one news category, named by parttype, as a list with an optional auto-rotating header
 * gallery. Pages come from a local cache or from a JSON feed. Each successful feed parse rewrites
 * the cached header and article rows for that category. When parttype starts with
 * "AbsFavoritesActivity", rows come from the "listitemfa" table instead, and a long press deletes
 * one. update builds the adapter on the first load and appends rows on later pages; a synthetic
 * row with ishead "true" marks where the header gallery goes. Tapping a row or a header image
 * publishes the current list in ShareApplication.items and opens ArticleActivity.
 */
package com.ellavel.cloudnews.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.ui.ArticleActivity;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.ellavel.view.HomeGallery;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommonListFragment extends ListFragment<Listitem> {

	/**
	 * Bundle key under which parttype survives recreation of the fragment.
	 */
	private static final String KEY_CONTENT = "TestListFragment:parttype";
	private static final String TAG = "CommonListFragment";

	ColorStateList csl_r, csl_n;

	// 静态方法。保持和其他fragment创建的通用性
	public static ListFragment<Listitem> newInstance(String type) {
		CommonListFragment tf = new CommonListFragment();
		tf.init(type);
		return tf;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the header gallery, which creates its indicator and page ImageViews with this
		// context.
		mContext = activity;
	}

	Drawable defaultimage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		// Restores only when parttype is still null, so a value already set through newInstance is
		// not overwritten.
		if (parttype == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	Gallery.LayoutParams headparam;

	public void onfindView(View view) {
		Resources mResources = getResources();
		csl_r = mResources.getColorStateList(R.color.list_item_title_r);
		csl_n = mResources.getColorStateList(R.color.list_item_title_n);
		// Favorites mode: rows can be deleted by a long press.
		if (parttype.startsWith("AbsFavoritesActivity")) {

			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity())
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Removes the favorite from the database by its nid before the
									// in-memory row is dropped.
									DBHelper.getDBHelper().delete_fav("listitemfa", "nid=?", new String[] { li.nid });
									// Assumes one header view sits before the data rows, so a tap
									// at list position 1 removes adapter index 0.
									list_adapter.datas.remove(position - 1);
									list_adapter.notifyDataSetChanged();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
					return true;
				}
			});
			// 收藏夹取消动画
			setSecond(false);
		}

		/**
		 * 左右滑动和动画的设置
		 */
		if (parttype.equals("zuixin")) {
			/**
			 * 头部图片如果设置为480 x 315 则把下面的 iph_banner_h参数改为 315 其他情况根据图片的原始尺寸定
			 */
			int iph_banner_w = 480;
			int iph_banner_h = 315;
			// Header height keeps the 480:315 banner ratio at screen width. For example, width 720
			// gives 720*315/480 = 472 after integer division.
			int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * iph_banner_h / iph_banner_w;
			headparam = new Gallery.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		} else {
			/**
			 * 头部图片如果设置为480 x 264 则把下面的 ipad_banner_h参数改为 264 其他情况根据图片的原始尺寸定
			 */
			int ipad_banner_w = 480;
			int ipad_banner_h = 264;
			// Same scaling with 480:264. For example, width 720 gives 396.
			int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * ipad_banner_h / ipad_banner_w;
			headparam = new Gallery.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		}
		// These switches run for every type, so the favorites call to setSecond above is repeated
		// here.
		setSecond(false);
		setsecond_Canscroll(false);
		setSecond_HasAnimation(false);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		super.onfindView(view);
	}

	@Override
	public void update() {
		initfooter();
		loading.setVisibility(View.GONE);
		// With no data, only the footer is reset and the loading view hidden.
		if (data != null) {
			listview.setTag(oldtype);
			isloading = true;
			if (list_adapter == null) {
				onUpdate();
				// data.obj is set only when header rows exist. The marker row at index 0 then
				// reserves the adapter's first position for the header gallery.
				if (data.obj != null) {
					Listitem head = new Listitem();
					head.ishead = "true";
					data.list.add(0, head);
				}
				list_adapter = new ListAdapter(data.list, parttype);
				if (hasADshow) {
					if (cad == null) {
						cad = new ClientShowAd();
					}
					cad.showAdFIXED(context, adType, adPos, list_adapter, adkeyword);
				}
				listview.setAdapter(list_adapter);
				// The stored refresh time is read but the result is not used.
				PerfHelper.getStringData("pull_update_time" + oldtype);
				// A page shorter than count is treated as the last page and sends message 2. A
				// full page sends message 6.
				if (data.list.size() < count) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(6);
				}

			} else {
				// Later pages get a header marker only when the list restarts at page 0.
				if (page == 0 && data.obj != null) {
					Listitem head = new Listitem();
					head.ishead = "true";
					data.list.add(0, head);
				}
				//如果头部与底部不信赖的话，可以在这里改两句，先remove 部分，然后加进去
				list_adapter.addDatas(data.list);
				if (data.list.size() < count) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(6);
				}

			}

		}
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
		Data d = null;
		DBHelper db = DBHelper.getDBHelper();
		if (!oldtype.startsWith("AbsFavoritesActivity")) {
			// sqlEscapeString turns oldtype into a quoted SQL literal before it is joined into the
			// where clause.
			ArrayList head = db.select("listitemhead", Listitem.class, "cid=" + DatabaseUtils.sqlEscapeString(oldtype), page, count);
			Log.e(TAG, "list head count is " + head.size());
			// An empty header result becomes null, so update adds no header marker.
			if (head.size() < 1) {
				head = null;
			}
			ArrayList<Listitem> al = db.select("listitemarticle", Listitem.class, "cid=" + DatabaseUtils.sqlEscapeString(oldtype), page, count);
			// With no cached articles this returns null, even when header rows were found.
			// Favorites types also always return null here.
			if (al.size() != 0) {
				d = new Data();
				d.list = al;
				d.obj = head;
			}
		}
		return d;
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count, boolean isfirstload, String parttype) throws Exception {
		Data data;
		Log.e(TAG, "listview get data from here!");
		if (oldtype.startsWith("AbsFavoritesActivity")) {
			DBHelper db = DBHelper.getDBHelper();
			// Favorites ignore page and count and read at most 1000 rows from offset 0. With none,
			// data is returned with list unset.
			ArrayList<Listitem> al = db.select("listitemfa", Listitem.class, null, 0, 1000);
			data = new Data();
			if (al.size() != 0) {
				data.list = al;
			}
		} else {
			// Paging is by offset. For example, page 2 with count 20 requests offset=40&count=20,
			// with oldtype appended right after Url.
			data = getJsonString(Url + oldtype + "&offset=" + (page * count) + "&count=" + count, parttype, isfirstload);
		}
		return data;
	}

	Timer mTimer;

	/**
	 * Expects a JSON object with a required "list" array and an optional "head" array. A missing
	 * "list" throws. A missing, empty or broken "head" leaves d.obj unset.
	 */
	public static Data getJsonString(String url, String cid, boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = getInfo(url);
		JSONObject answer = new JSONObject(strs);
		// A response without a "list" array throws here, before any cached rows are deleted.
		JSONArray json = answer.getJSONArray("list");
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		ArrayList<Listitem> head = new ArrayList<Listitem>();
		int count = json.length();
		// Cached rows for this category are cleared only on a first load that returned at least
		// one article, so an empty feed keeps the old cache.
		if (isfirstload && count > 0) {
			DataSource.delete("listitemhead", "cid=?", new String[] { cid });// 没网络的情况下 不删除
			DataSource.delete("listitemarticle", "cid=?", new String[] { cid });// 没网络的情况下不删除
		}
		try {
			// A missing or malformed "head" array is caught below and leaves d.obj unset, while
			// articles still parse.
			JSONArray headarr = answer.getJSONArray("head");
			int len = headarr.length();
			for (int i = 0; i < len; i++) {
				Listitem o = new Listitem();
				JSONObject obj = headarr.getJSONObject(i);
				o.cid = cid;
				o.nid = obj.getString("id");
				// Straight single quotes are replaced with U+2018 in titles and descriptions.
				o.title = obj.getString("title").replaceAll("'", "\u2018");
				// des and adddate are optional. A missing icon throws inside this try, which keeps
				// the fields already set and skips only the icon.
				try {
					if (obj.has("des"))
						o.des = obj.getString("des").replaceAll("'", "\u2018");
					if (obj.has("adddate"))
						o.u_date = obj.getString("adddate");
					o.icon = obj.getString("icon");
				} catch (Exception e) {
				}
				o.getMark();
				head.add(o);
			}
			if (len > 0)
				d.obj = head;
			// Header rows are written to the cache even when the array is empty.
			db.insert(head, "listitemhead", Listitem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each article needs "id" and "title". A missing one throws out of the method after the
		// deletions above have already run.
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = json.getJSONObject(i);
			o.cid = cid;
			o.nid = obj.getString("id");
			o.title = obj.getString("title").replaceAll("'", "\u2018");
			try {
				if (obj.has("des"))
					o.des = obj.getString("des").replaceAll("'", "\u2018");
				if (obj.has("adddate"))
					o.u_date = obj.getString("adddate");
				o.icon = obj.getString("icon");
			} catch (Exception e) {
			}
			o.getMark();
			al.add(o);
		}
		d.list = al;
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}

	public static String getInfo(String url) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Sends no extra parameters, so the request carries only what is in the URL.
		return ClientInfo.getinfo(url, param);
	}

	@Override
	public View addSecondViewItem(part p, int position) {
		TextView v = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	@Override
	// 把当前的view作为参数，表示刚刚执行点击操作的view
	public void onSecondChange(View current, View oldview, View move) {
		// Only TextView tabs change color: the previous tab goes black and the tapped one red.
		if (current instanceof TextView) {
			if (oldview != null) {
				((TextView) oldview).setTextColor(getResources().getColor(R.color.black));
			}
			((TextView) current).setTextColor(getResources().getColor(R.color.red));
		}
	}

	@Override
	public View getListItemview(View itemView, Listitem item, int position) {

		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		TextView date = (TextView) itemView.findViewById(R.id.list_date);
		String des = item.des;
		// The literal string "null" from the feed is shown as empty text.
		if (des != null && "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		if (item.title != null && !"null".equals(item.title)) {
			title.setText(item.title);
		}
		if (item.u_date != null && !"null".equals(item.u_date)) {
			date.setText(item.u_date);
		}

		// A row counts as read when "readitem" holds its n_mark. Favorites always use the normal
		// title color.
		if (DataSource.count("readitem", "nid=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.n_mark))) > 0 && !parttype.startsWith("AbsFavoritesActivity")) {
			// 变色
			title.setTextColor(getResources().getColor(R.color.list_item_color_s));
		} else {
			title.setTextColor(getResources().getColor(R.color.list_item_color));
		}

		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		// The image is first set to defaultimage, so a recycled row does not keep the previous
		// picture while the new one loads.
		iv.setImageDrawable(defaultimage);
		// Only icon paths longer than 10 characters after trimming are fetched, from Urls.main
		// plus the path.
		if (icon != null && icon.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
		}

		return itemView;
	}

	View listhead;
	TextView mHeadTitle;
	int timer = 0;
	ImageView old;
	ArrayList<Listitem> headItems;
	Context mContext;
	ImageView[] load;

	/**
	 * Builds the auto-rotating header gallery from data.obj. When data.obj is null, headItems keeps
	 * the previously loaded heads.
	 */
	public View getListHeadview(Listitem item) {
		// When data.obj is null, the header list from the previous load is reused.
		if (data != null && data.obj != null) {
			headItems = (ArrayList<Listitem>) data.obj;
		}
		// The header view is inflated once and then reused on later calls.
		if (listhead == null && headItems != null) {
			listhead = LayoutInflater.from(getActivity()).inflate(R.layout.headgallery, null);
		}
		final HomeGallery mGallery = (HomeGallery) listhead.findViewById(R.id.head_gallery);
		mHeadTitle = (TextView) listhead.findViewById(R.id.head_text);
		// HeadAdapter copies the list, so later changes to headItems do not change the gallery's
		// item count.
		HeadAdapter mAdapter = new HeadAdapter(headItems);
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShareApplication.items = headItems;
				Listitem item = headItems.get(position);
				Intent i = new Intent();
				if (item != null) {
					i.putExtra("current_index", position);
					i.setClass(context, ArticleActivity.class);
					i.putExtra("item", item);
					context.startActivity(i);
				}
			}
		});
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Selection moves the highlighted indicator dot and the caption to the new page.
				if (old != null) {
					old.setImageResource(R.drawable.load_h);
				}
				old = load[position];
				load[position].setImageResource(R.drawable.load_n);
				mHeadTitle.setText(headItems.get(position).title);
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// timer counts Timer ticks, and the Runnable selects page timer % len. For example, with 3
		// heads a value of 4 selects page 1.
		timer = 0;
		final int len = headItems.size();
		LinearLayout mState = (LinearLayout) listhead.findViewById(R.id.state);
		// Old indicator dots are removed so that a rebuild shows exactly one dot per header item.
		mState.removeAllViews();
		load = new ImageView[len];
		for (int i = 0; i < len; i++) {
			load[i] = new ImageView(mContext);
			load[i].setImageResource(R.drawable.load_h);
			load[i].setPadding(7, 0, 0, 0);
			mState.addView(load[i]);
		}
		old = load[0];
		old.setImageResource(R.drawable.load_n);
		mHeadTitle.setText(headItems.get(timer).title);
		// Cancelling the previous Timer keeps only one rotation running per fragment.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		// 每4秒自动切换到下一张头图
		TimerTask mTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						mGallery.setSelection(timer % len);
					}
				});
				// The increment runs on the Timer thread, while the posted Runnable reads timer
				// later on the handler's thread.
				timer++;
			}
		};
		// The first switch comes after 4000 ms and then repeats every 4000 ms.
		mTimer.schedule(mTask, 4000, 4000);
		return listhead;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The header gallery's timer stops with the view. A new view builds a new timer.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Serves header pages from its own copy of the list.
	 */
	private class HeadAdapter extends BaseAdapter {
		private ArrayList<Listitem> heads;

		public HeadAdapter(ArrayList<Listitem> obj) {
			heads = new ArrayList<Listitem>();
			heads.addAll(obj);
		}

		public int getCount() {
			return heads.size();
		}

		public Object getItem(int position) {
			return heads.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Listitem item = heads.get(position);
			// Builds a new ImageView on every call and sizes it with headparam, so onfindView must
			// already have set headparam.
			ImageView mView = new ImageView(mContext);
			mView.setScaleType(ImageView.ScaleType.FIT_XY);
			mView.setLayoutParams(headparam);
			mView.setBackgroundResource(R.drawable.listhead_default);
			ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, mView);
			return mView;
		}

	}

	@Override
	public void itemClick(Listitem item, int position) {

		// The full adapter list is passed on, and the index is shifted by the list's header view
		// count so it points into that list.
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (item != null) {
			i.putExtra("current_index", position - listview.getHeaderViewsCount());
			i.setClass(context, ArticleActivity.class);
			i.putExtra("item", item);
			context.startActivity(i);
		}
	}

}
