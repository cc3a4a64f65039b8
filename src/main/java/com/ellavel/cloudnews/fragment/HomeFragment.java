/*
 * Fills the home gallery with one page per featured item. Each page has numbered indicator dots,
 * the title, an indented description, date, author and an image scaled to a 480:315 ratio of
 * screen width. The fragment registers itself as the gallery's click handler. It sends sugfrom 0
 * items to ArticleActivity and sugfrom 1 items to ImageDetailActivity.
 */
package com.ellavel.cloudnews.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.ui.ArticleActivity;
import com.ellavel.cloudnews.ui.ImageDetailActivity;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.fragment.HomeGalleryFragment;
import com.utils.Urls;
import com.utils.cache.ImageWorker;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends HomeGalleryFragment implements HomeGalleryFragment.ItemClick {

	public static HomeGalleryFragment newInstance() {
		return newInstance_2();
	}

	public static HomeFragment newInstance_2() {
		HomeFragment mFragment = new HomeFragment();
		// The fragment handles its own gallery clicks through the ItemClick interface.
		mFragment.setItemClick(mFragment);
		return mFragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		new ClientShowAd().showAdPOP_UP(getActivity(), 2, 1, "", R.id.adwebview_home);
		// For example, screen width 1080 gives 1080*315/480 = 708 after integer division.
		int h = PerfHelper.getIntData(PerfHelper.phone_w) * 315 / 480;
		flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
	}

	/**
	 * There are eight dot images, so count and position must stay below 8 to index mCircle and
	 * mCircleSelect.
	 */
	private static final int[] mCircle = new int[] { R.drawable.cricle_1, R.drawable.cricle_2, R.drawable.cricle_3, R.drawable.cricle_4, R.drawable.cricle_5,
			R.drawable.cricle_6, R.drawable.cricle_7, R.drawable.cricle_8 };
	private static final int[] mCircleSelect = new int[] { R.drawable.cricle_1_s, R.drawable.cricle_2_s, R.drawable.cricle_3_s, R.drawable.cricle_4_s,
			R.drawable.cricle_5_s, R.drawable.cricle_6_s, R.drawable.cricle_7_s, R.drawable.cricle_8_s };
	FrameLayout.LayoutParams flp;

	@Override
	public View getItemView(int position, Listitem li, View v, ViewGroup parent, int count, ImageWorker imageLoader) {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.home_item, null);
			v.setLayoutParams(new Gallery.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		LinearLayout yuandian = (LinearLayout) v.findViewById(R.id.yuandian);
		ImageView[] load = new ImageView[count];
		for (int i = 0; i < count; i++) {
			load[i] = new ImageView(context);
			load[i].setImageResource(mCircle[i]);
			load[i].setPadding(7, 0, 0, 0);
			yuandian.addView(load[i]);
		}
		// The dot for this page is swapped to its selected image.
		load[position].setImageResource(mCircleSelect[position]);

		TextView des = (TextView) v.findViewById(R.id.home_item_des);
		TextView title = (TextView) v.findViewById(R.id.head_item_title);
		TextView date = (TextView) v.findViewById(R.id.head_item_date);
		TextView author = (TextView) v.findViewById(R.id.head_item_author);

		title.setText(li.title);
		String temp_des = li.des;
		if (temp_des == null || "null".equals(temp_des)) {
			temp_des = "";
		}
		// Two ideographic spaces indent the first line of the description.
		des.setText("\u3000\u3000" + temp_des);
		date.setText(formatDate(li.u_date));
		author.setText(li.other);

		String icon = li.icon;
		ImageView img = (ImageView) v.findViewById(R.id.home_item_image);
		img.setLayoutParams(flp);
		// Any icon path longer than one character after trimming is loaded, prefixed with
		// Urls.main.
		if (icon != null && icon.trim().length() > 1) {
			imageLoader.loadImage(Urls.main + icon, img);
		}
		return v;
	}

	@Override
	public void itemClick(Listitem li, int current_index, List current_items) {
		Intent i = new Intent();
		switch (li.sugfrom) {
		case 0:
			ShareApplication.items = current_items;
			i.setClass(context, ArticleActivity.class);
			// The index is looked up in article_items, not in current_items.
			i.putExtra("current_index", article_items.indexOf(li));
			i.putExtra("item", li);
			break;
		case 1:
			// The new PicItem carries only title and icon, so picture_items.indexOf finds it only
			// if PicItem's equals matches on those fields.
			PicItem pic = new PicItem();
			pic.title = li.title;
			pic.icon = li.icon;
			i.setClass(context, ImageDetailActivity.class);
			i.putExtra("current_index", picture_items.indexOf(pic));
			i.putExtra("current_item", pic);
			// current_items is cast to ArrayList so it can travel as a serializable extra.
			i.putExtra("current_items", (ArrayList<PicItem>) current_items);
			break;
		}
		context.startActivity(i);
	}

}
