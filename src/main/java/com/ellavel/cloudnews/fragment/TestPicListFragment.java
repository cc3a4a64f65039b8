/*
 * Shows pictures as a grid built from list rows, where each row is a Pictorial holding up to size
 * pictures side by side. Both data loaders request size times the page count of single PicItems
 * and pack them into rows with PictorialOperate.packing. getListItemview builds or reuses a row of
 * views kept in a hold tag. A tap on any picture goes through clickListener to jump, which
 * flattens all rows back into one list for the detail screen.
 */
package com.ellavel.cloudnews.fragment;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.ui.ImageDetailActivity;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.Pictorial;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.utils.Urls;
import com.utils.cache.PerfHelper;
import com.utils.cache.PictorialOperate;

import java.util.ArrayList;

/**
 * 图片列表的fragment
 */
public class TestPicListFragment extends ListFragment<Pictorial> {
	public static ListFragment<Pictorial> newInstance(String type) {
		TestPicListFragment tf = new TestPicListFragment();
		tf.init(type);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
			// The layout resource is restored together with the type, so a recreated fragment uses
			// the same layout.
			main_layout = savedInstanceState.getInt(LAYOUT_RES);
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
		outState.putInt(LAYOUT_RES, main_layout);
	}

	private static final String KEY_CONTENT = "TestPicListFragment:parttype";
	private static final String LAYOUT_RES = "TestPicListFragment:layoutres";
	Drawable defaultimage;
	LinearLayout.LayoutParams fra_param, lin_param;
	AbsListView.LayoutParams list_param;
	View listhead;

	@Override
	public void onfindView(View view) {
		// Cell sizes scale from the stored screen width against a base of 480. At a width of 720,
		// a cell is 720/2 = 360 wide and 720*175/480 = 262 tall.
		int itemtotalheight = PerfHelper.getIntData(PerfHelper.phone_w) * 175 / 480;
		list_param = new AbsListView.LayoutParams(
				PerfHelper.getIntData(PerfHelper.phone_w) / size, itemtotalheight);
		// The image frame is 217:480 by 163:480 of the width, for example 325 by 244 at a width of
		// 720, and it is anchored to the bottom of its cell.
		int lin_param_w = PerfHelper.getIntData(PerfHelper.phone_w) * 217 / 480;
		int lin_param_h = PerfHelper.getIntData(PerfHelper.phone_w) * 163 / 480;

		lin_param = new LinearLayout.LayoutParams(lin_param_w, lin_param_h);
		lin_param.gravity = Gravity.BOTTOM;
		// The image itself is 192:480 by 119:480 of the width, for example 288 by 178 at a width
		// of 720, centred with small fixed margins.
		int fra_param_w = PerfHelper.getIntData(PerfHelper.phone_w) * 192 / 480;
		int fra_param_h = PerfHelper.getIntData(PerfHelper.phone_w) * 119 / 480;

		fra_param = new LinearLayout.LayoutParams(fra_param_w, fra_param_h);
		fra_param.gravity = Gravity.CENTER_HORIZONTAL;
		fra_param.topMargin = 6;
		fra_param.leftMargin = 1;
		setSecond(false);
		setsecond_Canscroll(false);
		setSecond_HasAnimation(false);
		if (parttype.startsWith("AbsFavoritesActivity")) {
			setSecond(false);
		}
		// Ten rows per page. The loaders multiply this by size, so twenty pictures are requested.
		count = 10;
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

	/**
	 * Number of pictures per row. It divides the width in onfindView and multiplies the page count
	 * in both loaders.
	 */
	private int size = 2;

	@Override
	public View getListHeadview(Pictorial item) {
		return null;
	}

	@Override
	public void itemClick(Pictorial item, int position) {
	}

	@Override
	public View getListItemview(View itemView, Pictorial allPictorial,
			int position) {
		int picCount = allPictorial.piclist.size();
		hold h = null;
		if (itemView != null)
			h = (hold) itemView.getTag();
		// A row is reused only if its tag holds size views and the new item has exactly size
		// pictures. A shorter row, such as a final partial group, is always rebuilt with one view
		// per picture.
		if (h == null || h.vs.length != size || picCount != size) {
			itemView = new LinearLayout(getActivity());
			itemView.setBackgroundResource(R.drawable.pic_listitem_bg);
			h = new hold();
			h.vs = new Viewitem[picCount];
			for (int i = 0; i < picCount; i++) {
				Viewitem vi = new Viewitem();
				View item = LayoutInflater.from(getActivity()).inflate(
						R.layout.listitem_pic, null);
				item.setLayoutParams(list_param);
				item.findViewById(R.id.image_background).setOnClickListener(
						clickListener);
				item.findViewById(R.id.image_background).setLayoutParams(
						lin_param);

				vi.image = (ImageView) item
						.findViewById(R.id.image_icon);
				vi.image.setLayoutParams(fra_param);
				vi.text = (TextView) item.findViewById(R.id.image_text);
				h.vs[i] = vi;
				// The tag on the clickable background is the value clickListener hands to jump.
				item.findViewById(R.id.image_background).setTag(
						allPictorial.piclist.get(i));
				((LinearLayout) itemView).addView(item);
			}
			itemView.setTag(h);
		}
		for (int i = 0; i < picCount; i++) {
			PicItem p = allPictorial.piclist.get(i);
			Viewitem vi = h.vs[i];
			// Pictures already read, found by their n_mark in the readitem table, get the read
			// title colour.
			if (DataSource.count("readitem", "nid="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(p.n_mark))) > 0) {
				vi.text.setTextColor(getResources().getColor(R.color.pic_title_readed));
			} else {
				vi.text.setTextColor(getResources().getColor(R.color.pic_title_unread));
			}
			vi.text.setText(p.title);
			vi.image.setTag(allPictorial.piclist.get(i));
			((View) vi.image.getParent()).setTag(p);
			ShareApplication.mImageWorker.loadImage(
					Urls.main + p.icon,
					vi.image);
		}
		return itemView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jump((PicItem) v.getTag());
		}
	};

	public void jump(PicItem p) {
		Intent i = new Intent(getActivity(), ImageDetailActivity.class);
		i.putExtra("extra_image", 0);
		// Flattens every loaded row into one shared list. indexOf finds the tapped picture's
		// position in it, or gives -1 if the picture is absent.
		ShareApplication.draw_items = PictorialOperate
				.unboxing(list_adapter.datas);
		i.putExtra("current_index",
				ShareApplication.draw_items.indexOf(p));
		i.putExtra("content", p);
		startActivity(i);
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count)
			throws Exception {
		// Reads size*count pictures for the page, for example 2*10 = 20, and packs them into rows
		// of size. Null or empty results pass through unchanged.
		Data d = DataSource.getPicListDataByDB("listitempic", oldtype, page,
				size * count, PicItem.class);
		if (d != null && d.list != null && d.list.size() > 0)
			d.list = (ArrayList) PictorialOperate.packing(d.list,
					size);
		return d;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		Data d = DataSource.getPicListByNet(Urls.draw_list, oldtype, page, size
				* count, isfirst);
		if (d != null && d.list != null && d.list.size() > 0)
			d.list = (ArrayList) PictorialOperate.packing(d.list,
					size);
		return d;
	}

	/**
	 * Row holder with one Viewitem per picture, in the same order as the Pictorial's piclist.
	 */
	static class hold {
		public Viewitem[] vs;
	}

	static class Viewitem {
		ImageView image;
		TextView text;
	}
}
