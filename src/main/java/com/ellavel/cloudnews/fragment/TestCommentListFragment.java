/*
 * Lists comment entries with a title, a description and a time, using the shared ListFragment for
 * loading and paging. It has no header view, and taps do nothing. The part type survives
 * recreation through the saved-state bundle.
 */
package com.ellavel.cloudnews.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.cloudnews.R;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;

public class TestCommentListFragment extends ListFragment<Listitem> {
	Drawable defaultimage;
	private static final String KEY_CONTENT = "TestCommentListFragment:parttype";

	public static ListFragment<Listitem> newInstance(String type) {
		TestCommentListFragment tf = new TestCommentListFragment();
		tf.init(type);
		return tf;
	}

	/**
	 * If init did not set parttype, it is restored from the saved bundle. The page size is set to
	 * 20 before the base view is built.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		if (parttype == null) {
			if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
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

	View listhead;

	public void onfindView(View view) {
		setSecond(false);
		super.onfindView(view);
	}

	@Override
	public View getListHeadview(final Listitem item) {
		return null;
	}

	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		// Recycled views are refilled in place, since every row uses the same layout.
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(R.layout.article_comment_items, null);
		}
			TextView title = (TextView) itemView.findViewById(R.id.article_comment_title);
			TextView content = (TextView) itemView.findViewById(R.id.article_comment_des);
			TextView time = (TextView) itemView.findViewById(R.id.article_comment_time);
			String des = item.des;
			// A literal "null" description is shown as empty text.
			if (des != null && "null".equals(des))
				des = "";
			content.setText(des);
			title.setText(item.title);
			time.setText(item.u_date);

		return itemView;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		
	}

}
