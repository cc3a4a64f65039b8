/*
 * List adapter that shows each WeiboContent comment in a wb_comment_items row with the commenter's
 * name, text, time and avatar. It reads straight from the list it was given, so changes to that
 * list appear once the adapter is notified.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;

import java.util.List;

/**
 * 微博评论列表：每行一条评论（评论人、内容、时间、头像）。
 */
public class AbsWeiboCommentListAdapter extends BaseAdapter {
	Activity context;
	List<WeiboContent> contents;

	public AbsWeiboCommentListAdapter(Activity a, List<WeiboContent> contents) {
		context = a;
		this.contents = contents;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and every text plus the avatar request are set again below, so
		// nothing from an earlier comment stays on a row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wb_comment_items, null);
		}
		WeiboContent c = contents.get(position);
		((TextView) convertView.findViewById(R.id.wb_commenter_name))
				.setText(c.name);
		((TextView) convertView.findViewById(R.id.wb_comment)).setText(c.text);
		((TextView) convertView.findViewById(R.id.wb_comment_time))
				.setText(c.created_at);
		// The avatar URL is used as given, without Urls.main in front.
		ShareApplication.mImageWorker.loadImage(c.profile_image_url,
				(ImageView) convertView.findViewById(R.id.wb_user_img));
		return convertView;
	}
}
