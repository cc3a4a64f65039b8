/*
 * Shows a channel's news as one flat list in which group-title rows, article rows and subscription
 * rows are tagged "column1", "column2" and "column3" in the item's other field. getDataFromNet
 * fetches the channel JSON through getJsonString, which flattens each group into those three row
 * kinds and writes them to the "listitemarticle" table keyed by cid. getDataFromDB reads the same
 * table back. getListItemview picks a layout from the row tag, and itemClick opens only article
 * rows. When the type starts with "AbsFavoritesActivity", no cache is read, and a long press
 * deletes a favorite from both the list and the "listitemfa" table.
 */
package com.ellavel.cloudnews.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.ui.ArticleActivity;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MobileFragment extends ListFragment<Listitem> {
	FrameLayout.LayoutParams headparam;
	Drawable defaultimage;
	private static final String KEY_CONTENT = "MobileFragment:parttype";
	public static ListFragment<Listitem> newInstance(String type) {
		MobileFragment tf = new MobileFragment();
		tf.init(type);
		return tf;
	}

	/**
	 * If init did not set parttype, as when the system recreates the fragment, it is restored from
	 * the value saved in onSaveInstanceState. The page size is set to 20 before the base class
	 * builds the view.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		if (parttype == null) {
			if (savedInstanceState != null
					&& savedInstanceState.containsKey(KEY_CONTENT)) {
				parttype = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		count = 20;
		return super.onCreateView(inflater, containers, savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}
	@Override
	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
		Data d = null;
		DBHelper db = DBHelper.getDBHelper();
		if (!oldtype
				.startsWith("AbsFavoritesActivity")) {
			Listitem head = (Listitem) db
					.select_Obj_1("listitemhead", Listitem.class,
							"cid=" + DatabaseUtils.sqlEscapeString(oldtype));
			ArrayList<Listitem> al = db.select("listitemarticle", Listitem.class, "cid=" + DatabaseUtils.sqlEscapeString(oldtype), 0, 100);
			if(al.size()!=0){
				d = new Data();
				d.list = al;
				d.obj = head;
			}
			
		}
		return d;
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		return getJsonString(Urls.main+"/api_v2.php?action=" + oldtype, parttype,
				isfirst);
	}
	/**
	 * Each JSON group becomes a title row, then its articles, then a subscription row. For
	 * example, a group "A" with two articles under cid "c" yields rows with marks "cA", the two
	 * articles' own marks, and "c" plus the subscription text. The rows are also inserted into the
	 * cache before being returned.
	 */
	public static Data getJsonString(String url, String cid,boolean isfirstload)
			throws Exception {
		Data d;
		DBHelper db = DBHelper.getDBHelper();
		String strs = getInfo(url);
		JSONObject answer = new JSONObject(strs);
		JSONArray json = answer.getJSONArray("list");
		d = new Data();
		Listitem groupRow, subscriptionRow;
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		int len = 0, count;
		JSONObject group, obj;
		count = json.length();
		for (int i = 0; i < count; i++) {

			group = json.getJSONObject(i);
			groupRow = new Listitem();
			groupRow.title = group.getString("group");
			groupRow.cid = cid;
			// Group and subscription rows get no nid, so their n_mark is built from cid plus their
			// text.
			groupRow.n_mark = cid + groupRow.title;
			groupRow.other = "column1";
			al.add(groupRow);
			// If a group has no "list" array, the error is printed and the group keeps its title
			// and subscription rows. Articles parsed before a failure stay in the list.
			try {
				JSONArray array = group.getJSONArray("list");
				len = array.length();
				for (int j = 0; j < len; j++) {

					obj = array.getJSONObject(j);
					Listitem o = new Listitem();
					o.cid = cid;
					o.nid = obj.getString("id");
					o.other = "column2";
					// Apostrophes in the title and description are replaced with a typographic
					// quote before the rows are stored.
					o.title = obj.getString("title").replaceAll("'", "‘");
					try {
						if (obj.has("des"))
							o.des = obj.getString("des").replaceAll("'", "‘");
						if (obj.has("adddate"))
							o.u_date = obj.getString("adddate");
						// A missing "icon" throws into the empty catch, but des and u_date are
						// already set, so the article is still added without an icon.
						o.icon = obj.getString("icon");
					} catch (Exception e) {
					}
					o.getMark();
					al.add(o);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			subscriptionRow = new Listitem();
			// A group without "subscription" throws out of the method, so nothing from this
			// response is deleted or inserted.
			subscriptionRow.des = group.getString("subscription");
			subscriptionRow.cid = cid;
			subscriptionRow.n_mark = cid + subscriptionRow.des;
			subscriptionRow.other = "column3";
			al.add(subscriptionRow);
		}
		d.list = al;
		// The channel's cached rows are replaced only on a first load that returned and parsed at
		// least one group, so an empty or broken response keeps the old cache.
		if(isfirstload&&count>0)
			DataSource.delete("listitemarticle", "cid=?", new String[]{cid});
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}
	public static String getInfo(String url) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		return ClientInfo.getinfo(url, param);
	}
	ColorStateList csl_r, csl_n;
	View listhead;

	public void onfindView(View view) {
		Resources resource = getResources();
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		if (parttype.startsWith("AbsFavoritesActivity")) {

			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						final View view, final int position, long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity())
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											// List positions include header views, so the header
											// count is subtracted. With one header, a press at
											// position 3 removes datas[2]. The adapter row is
											// removed before the database delete runs.
											list_adapter.datas.remove(position - listview.getHeaderViewsCount());
											list_adapter.notifyDataSetChanged();
											DBHelper.getDBHelper().delete_fav(
													"listitemfa",
													"nid=?",
													new String[] { li.nid });
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).show();
					return true;
				}
			});
			setSecond(false);
		}
		if (oldtype.equals("zuixing")) {
			// Header image height scales the screen width with integer division. A 720-pixel width
			// gives 720*315/480 = 472 for "zuixing" and 720*264/480 = 396 for other channels.
			int headheight = PerfHelper.getIntData(PerfHelper.phone_w)*315/480;
			headparam = new FrameLayout.LayoutParams(
					PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		} else {
			int headheight = PerfHelper.getIntData(PerfHelper.phone_w)*264/480;
			headparam = new FrameLayout.LayoutParams(
					PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		}
		System.out.println(oldtype + "=============");
		setSecond(false);
		setsecond_Canscroll(false);
		setSecond_HasAnimation(false);
		super.onfindView(view);
	}

	@Override
	public View addSecondViewItem(part p, int position) {
		TextView v = (TextView) LayoutInflater.from(getActivity()).inflate(
				R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	@Override
	public void onSecondChange(View current, View oldview, View move) {
		if (current instanceof TextView) {
			if (oldview != null) {
				((TextView) oldview).setTextColor(getResources().getColor(
						R.color.black));
			}
			((TextView) current)
					.setTextColor(getResources().getColor(R.color.red));
		}
	}

	@Override
	public void update() {
		super.update();
		handler.sendEmptyMessage(2);
	}

	@Override
	public View getListHeadview(final Listitem item) {
		// One header view is inflated once and refilled on each call, so every call returns the
		// same view.
		if (listhead == null)
			listhead = LayoutInflater.from(getActivity()).inflate(
					R.layout.headlist, null);
		ImageView list_head_image = (ImageView) listhead
				.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead
				.findViewById(R.id.head_text);
		list_head_view.setText(item.title);
		list_head_image.setTag(item.icon);
		list_head_image.setLayoutParams(headparam);
		ShareApplication.mImageWorker.loadImage(Urls.main+item.icon, list_head_image);
		return listhead;
	}

	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		// Article views are tagged 2 and can be reused. Group and subscription rows always inflate
		// a fresh view tagged 1.
		if ("column2".equals(item.other)) {
			// group header/footer rows are tagged 1 and cannot be reused for articles
			if (itemView == null) {
				itemView = LayoutInflater.from(getActivity())
						.inflate(R.layout.listitem, null);
				itemView.setTag(2);
			} else if ((Integer) itemView.getTag() == 1) {
				itemView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listitem, null);
				itemView.setTag(2);
			}
			TextView title = (TextView) itemView.findViewById(R.id.item_title);
			TextView content = (TextView) itemView.findViewById(R.id.item_des);
			TextView date = (TextView) itemView.findViewById(R.id.list_date);
			String des = item.des;
			// A literal "null" string from the JSON is shown as empty text.
			if (des != null && "null".equals(des))
				des = "";
			content.setText(des);
			title.setText(item.title);
			date.setText(item.u_date);
			// An article counts as read when the "readitem" table has a row whose nid equals its
			// n_mark; read titles use the list_item_color_s color.
			if (DataSource.count("readitem", "nid=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.n_mark))) > 0) {
				title.setTextColor(getResources().getColor(
						R.color.list_item_color_s));
			} else {
				title.setTextColor(getResources().getColor(
						R.color.list_item_color));
			}
			String icon = item.icon;
			ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
			// The image is reset first so a recycled view does not keep the previous article's
			// picture. Icon strings of 10 characters or fewer after trimming are treated as having
			// no image.
			iv.setImageDrawable(defaultimage);
			if (icon != null && icon.trim().length() > 10) {
				ShareApplication.mImageWorker.loadImage(Urls.main+icon, iv);
			}

		} else if ("column1".equals(item.other)) {
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.mobile_column1, null);
			itemView.setTag(1);
			TextView mView=(TextView) itemView.findViewById(R.id.mobile_news_title);
			mView.setText(item.title);
		} else if ("column3".equals(item.other)) {
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.mobile_column3, null);
			itemView.setTag(1);
			TextView mView=(TextView) itemView.findViewById(R.id.mobile_news_subscribe);
			mView.setText(item.des);
		} else {
			// A row with any other tag yields a null view.
			itemView = null;
		}
		return itemView;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		// Only article rows open ArticleActivity. The full adapter list is shared through
		// ShareApplication.items, and the index passed excludes header views but counts group and
		// subscription rows.
		if ("column2".equals(item.other)) {
			ShareApplication.items = list_adapter.datas;
			Intent i = new Intent();
			if (item != null) {
				i.putExtra("current_index",
						position - listview.getHeaderViewsCount());
				i.setClass(context, ArticleActivity.class);
				i.putExtra("item", item);
				context.startActivity(i);
			}
		}
	}
}
