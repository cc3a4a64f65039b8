/*
 * Routes taps on the home screen. Each of the five part views opens MainActivitys, passing its own
 * id as "type" and the id of its matching move view as "move". A list-item click opens either the
 * article reader or the image detail screen, depending on the item's sugfrom value.
 */
package com.ellavel.cloudnews.ui;

import android.content.Intent;
import android.view.View;

import com.ellavel.app.ShareApplication;
import com.ellavel.cloudnews.R;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.ui.AbsHomeActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AbsHomeActivity {
	@Override
	public void dothings(View v) {
		// A view whose id matches none of the five parts starts nothing.
		if (v.getId() == R.id.main_part1) {
			Intent i = new Intent();
			i.setClass(this, MainActivitys.class);
			i.putExtra("type", R.id.main_part1);
			i.putExtra("move", R.id.main_part1_move);
			startActivity(i);
		} else if (v.getId() == R.id.main_part2) {
			Intent i = new Intent();
			i.setClass(this, MainActivitys.class);
			i.putExtra("type", R.id.main_part2);
			i.putExtra("move", R.id.main_part2_move);
			startActivity(i);
		} else if (v.getId() == R.id.main_part3) {
			Intent i = new Intent();
			i.setClass(this, MainActivitys.class);
			i.putExtra("type", R.id.main_part3);
			i.putExtra("move", R.id.main_part3_move);
			startActivity(i);
		} else if (v.getId() == R.id.main_part4) {
			Intent i = new Intent();
			i.setClass(this, MainActivitys.class);
			i.putExtra("type", R.id.main_part4);
			i.putExtra("move", R.id.main_part4_move);
			startActivity(i);
		} else if (v.getId() == R.id.main_part5) {
			Intent i = new Intent();
			i.setClass(this, MainActivitys.class);
			i.putExtra("type", R.id.main_part5);
			i.putExtra("move", R.id.main_part5_move);
			startActivity(i);
		}
	}

	@Override
	public void itemClick(Listitem li, int current_index,
			@SuppressWarnings("rawtypes") List current_items) {
		Intent i = new Intent();
		// For sugfrom 0 the current list is handed over through the static ShareApplication.items
		// rather than as an extra. For sugfrom 1 a PicItem is built from only the title and icon.
		switch (li.sugfrom) {
		case 0:
			ShareApplication.items = current_items;
			i.setClass(this, ArticleActivity.class);
			i.putExtra("current_index", current_index);
			i.putExtra("item", li);
			break;
		case 1:
			PicItem pic = new PicItem();
			pic.title = li.title;
			pic.icon = li.icon;
			i.setClass(this, ImageDetailActivity.class);
			i.putExtra("current_index", current_index);
			i.putExtra("current_item", pic);
			// The cast needs current_items to really be an ArrayList, or it throws
			// ClassCastException.
			i.putExtra("current_items", (ArrayList) current_items);
			break;
		}
		startActivity(i);
	}
}
