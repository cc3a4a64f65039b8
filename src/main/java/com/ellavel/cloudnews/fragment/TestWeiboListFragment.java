/*
 * Shows a Weibo user timeline on top of the generic ListFragment, with no header row and no stored
 * data. getDataFromNet fetches each page through DataSource.weilist_FromNet. getListItemview fills
 * a recycled row from a WeiboItemInfor, including an optional retweeted post with its own
 * thumbnail. itemClick opens the post's detail screen, passing the item as a serializable extra.
 */
package com.ellavel.cloudnews.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.cloudnews.R;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.fragment.ListFragment;
import com.ellavel.weibo.WeiboImageView;
import com.ellavel.weibo.WeiboInfoActivity;
import com.ellavel.weibo.WeiboItemInfor;

import java.text.SimpleDateFormat;

/**
 * 微博列表demo
 */
public class TestWeiboListFragment extends ListFragment<WeiboItemInfor> {

	public static ListFragment<WeiboItemInfor> newInstance(String type) {
		TestWeiboListFragment tf = new TestWeiboListFragment();
		tf.init(type);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		// The page size is set before the base class builds its views.
		count = 20;
		return super.onCreateView(inflater, containers, savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	private static final String KEY_CONTENT = "TestWeiboListFragment:parttype";
	Drawable defaultimage;
	View listhead;
	/**
	 * One formatter per fragment, reused for every row's creation time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@Override
	public void onfindView(View view) {
		// This list has no second-level bar.
		setSecond(false);
	}

	@Override
	public void itemClick(WeiboItemInfor item, int position) {
		Intent intent = new Intent(getActivity(), WeiboInfoActivity.class);
		Bundle bundle = new Bundle();
		// The item reaches the detail screen under the key weoboInfo, with sname naming the
		// source.
		bundle.putSerializable("weoboInfo", item);
		intent.putExtra("sname", "sina");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public View getListHeadview(WeiboItemInfor item) {
		return null;
	}

	@Override
	public View getListItemview(View itemView, WeiboItemInfor info, int position) {
		Viewitem holder = null;
		// A new row inflates the layout once and caches every child view in a Viewitem tag.
		// Recycled rows take the holder back from the tag instead of searching the view tree
		// again.
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.wb_list_items, null);
			holder = new Viewitem();

			holder.create_time = (TextView) itemView
					.findViewById(R.id.wb_create_time);
			holder.nopic = (ImageView) itemView.findViewById(R.id.wb_no_pc);
			holder.user_img = (ImageView) itemView.findViewById(R.id.wb_user_img);
			holder.user_name = (TextView) itemView.findViewById(R.id.wb_user_name);
			holder.text = (TextView) itemView.findViewById(R.id.wb_text);
			holder.text_img = (WeiboImageView) itemView.findViewById(R.id.myimageview);
			holder.retweeted = (LinearLayout) itemView.findViewById(R.id.wv_retweeted);
			holder.status = (TextView) itemView.findViewById(R.id.wb_status);
			holder.img = (WeiboImageView) itemView.findViewById(R.id.wb_img);
			holder.source = (TextView) itemView.findViewById(R.id.wb_source);
			holder.ccount = (TextView) itemView.findViewById(R.id.wb_pinglun_count);
			holder.rcount = (TextView) itemView.findViewById(R.id.wb_zhuanfa_count);
			holder.zf_username = (TextView) itemView.findViewById(R.id.wb_zf_username);
			itemView.setTag(holder);
		} else {
			holder = (Viewitem) itemView
					.getTag();
		}

		if (info != null) {
			String img = info.getThumbnail_pic();
			// 如果存在缩略图，加载缩略图，否则不显示图
			if (!"".equals(img) && img != null) {
				downImg(holder.text_img.img_view, holder.text_img, img, "thumb_");
				holder.text_img.setImg(img, info.getBmiddle_pic());
				holder.nopic.setVisibility(View.VISIBLE);
			} else {
				holder.text_img.setVisibility(View.GONE);
				holder.nopic.setVisibility(View.GONE);
			}
			
			ShareApplication.mImageWorker.loadImage(info.getProfile_image_url(),
					holder.user_img);
			// Both image views are flagged as thumbnails on every bind.
			holder.text_img.isThumb = true;
			holder.img.isThumb = true;
			// 设置用户名

			holder.user_name.setText(info.getName());

			holder.create_time.setText(sdf.format(info.getCreated_at()));
			// 内容
			holder.text.setText(info.getText());

			// The retweet block is shown only when the post quotes another post, and it displays
			// that post's author, text and thumbnail.
			if (info.getRetweeted() != null) {
				holder.retweeted.setVisibility(View.VISIBLE);
				// 转发人
				holder.zf_username.setText(info.getRetweeted().getName());
				// 转发内容
				holder.status.setText(info.getRetweeted().getText());

				String thumbnail = info.getRetweeted().getThumbnail_pic();
				if (!"".equals(thumbnail) && thumbnail != null) {
					downImg(holder.img.img_view, holder.img, thumbnail, "thumb_");
					holder.img.setImg(thumbnail, info.getRetweeted()
							.getBmiddle_pic());
					holder.nopic.setVisibility(View.VISIBLE);
				} else {
					holder.img.setVisibility(View.GONE);
				}
			} else {
				holder.retweeted.setVisibility(View.GONE);
			}

			holder.ccount.setText(info.getcCount());
			holder.rcount.setText(info.getrCount());
			// Html.fromHtml parses the source's markup, and joining the result to a String keeps
			// only its plain text.
			holder.source.setText("来自"
					+ Html.fromHtml(info.getSource()));
		}
		return itemView;
	}

	private void downImg(ImageView imageView, WeiboImageView mainView, String url,
			String type) {
		// Loads the URL into imageView and shows the wrapping view. A null or empty URL changes
		// nothing.
		if (!"".equals(url) && url != null) {
			ShareApplication.mImageWorker.loadImage(url, imageView);
			mainView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count)
			throws Exception {
		// Supplies no stored data for this list.
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,String parttype)
			throws Exception {
		// Passes oldtype, page and count along with the timeline URL, whose query ends in uid=.
		return DataSource
				.weilist_FromNet(
						"https://api.weibo.com/2/statuses/user_timeline.json?source=YOUR_APP_KEY&uid=",
						oldtype, page, count);
	}

	/**
	 * Cache of a row's child views, stored as the row's tag.
	 */
	static class Viewitem {
		TextView create_time;
		ImageView nopic;
		ImageView user_img;
		TextView user_name;
		TextView text;
		WeiboImageView text_img;
		LinearLayout retweeted;
		TextView status;
		WeiboImageView img;
		TextView source;
		TextView ccount;
		TextView rcount;
		TextView zf_username;
	}
}
