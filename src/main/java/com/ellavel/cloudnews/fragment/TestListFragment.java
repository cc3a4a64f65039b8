/*
 * Shows a list of news items on top of the generic ListFragment. Each row gets a title, a
 * description and a thumbnail, and an optional header row shows one item with a large image.
 * onfindView prepares colours and header sizing, and adds long-press deletion for favourites
 * lists, before handing over to the base class. The list type string parttype is set through init
 * and survives recreation through the saved instance state.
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
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

/**
 * 资讯列表的fragment
 */
public class TestListFragment extends ListFragment<Listitem> {
	/**
	 * Builds the fragment and records the list type through init, which sets parttype before any
	 * view exists.
	 */
	public static ListFragment<Listitem> newInstance(String type) {
		TestListFragment tf = new TestListFragment();
		tf.init(type);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// Falls back to the saved bundle only when init did not supply a type, so a freshly built
		// instance keeps its own value.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}

		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	private static final String KEY_CONTENT = "TestListFragment:parttype";
	Drawable defaultimage;
	FrameLayout.LayoutParams headparam;
	ColorStateList csl_r, csl_n;
	View listhead;

	@Override
	public void onfindView(View view) {
		Resources resource = getResources();
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		// Favourites lists, recognised by the parttype prefix, get long-press deletion and no
		// second-level bar.
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					final Listitem li = (Listitem) parent
							.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity())
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Deletes the favourite from the local table first,
											// then removes it from the adapter. The adapter index
											// is position minus one, so the list is treated as
											// having exactly one header row.
											DBHelper.getDBHelper().delete_fav(
													"listitemfa", "nid=?",
													new String[] { li.nid });
											list_adapter.datas
													.remove(position - 1);
											list_adapter.notifyDataSetChanged();
											Utils.showToast(R.string.cancel_collect);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) { 
											}
										}).show();
					return true;
				}
			});
			setSecond(false);
		}
		if (oldtype.equals("zuixing")) {
			// The header image height keeps a 315:480 ratio to the screen width. For example, a
			// width of 720 gives 720*315/480 = 472 after integer division; other types use
			// 264:480, which gives 396.
			int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 315 / 480;
			headparam = new FrameLayout.LayoutParams(
					PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		} else {
			int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 264 / 480;
			headparam = new FrameLayout.LayoutParams(
					PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		}
		setsecond_Canscroll(false);
		// The page size and the flags above are set before the base setup runs.
		count = 20;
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
	public View getListItemview(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.listitem, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		String des = item.des;
		// The literal text null coming from the data is shown as an empty description.
		if (des != null && "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		// Titles of items already in the readitem table get the read colour, except in favourites.
		// The nid is quoted with sqlEscapeString before it is joined into the where clause.
		if (DataSource.count("readitem", "nid="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(item.nid))) > 0
				&& !parttype.startsWith("AbsFavoritesActivity")) {
			if (csl_r != null)
				title.setTextColor(csl_r);
		} else {
			if (csl_n != null)
				title.setTextColor(csl_n);
		}
		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		// Resets the recycled image first, so a reused row does not show the previous item's
		// picture while the new one loads.
		iv.setImageDrawable(defaultimage);
		// Icon paths whose trimmed length is 10 or less are not fetched, and the default image
		// stays.
		if (icon != null && icon.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
		}
		return itemView;
	}

	@Override
	public View getListHeadview(Listitem item) {
		// A single header view is inflated once and refilled on every call.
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
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon,
				list_head_image);
		return listhead;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		// Hands the whole current list to the article screen through a shared static. The index is
		// made relative to the data by subtracting every header view.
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
