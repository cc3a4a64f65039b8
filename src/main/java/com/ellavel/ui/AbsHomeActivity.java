/*
 * Home screen base that sets the home layout and puts a HomeGalleryFragment in home_content. It
 * registers itself as the fragment's ItemClick, so taps in the gallery reach the subclass's
 * itemClick. dothings is left to subclasses as the handler for the column buttons.
 */
package com.ellavel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ellavel.R;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.HomeGalleryFragment;

import java.util.List;

/**
 * 首页：五个栏目入口（dothings）和首页推荐（itemClick）。
 */
public abstract class AbsHomeActivity extends FragmentActivity implements HomeGalleryFragment.ItemClick {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		HomeGalleryFragment frag = new HomeGalleryFragment();
		frag.setItemClick(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.home_content, frag).commit();
	}

	public abstract void dothings(View v);

	public abstract void itemClick(Listitem li, int current_index, List current_items);
}
