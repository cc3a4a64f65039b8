/*
 * Shows one post, passed in the start intent under the key "weoboInfo". The post is built once as
 * a list header that cannot be selected, and its comments fill the list below it. onCreate sets up
 * the header and an adapter over the contents list, then starts a thread. That thread fetches the
 * first page of up to 20 comments, parses it with getComments and hands the result to the UI
 * thread, which appends it and notifies the adapter. Any failure shows a toast and leaves the list
 * empty.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.cloudnews.adapter.WeiboCommentListAdapter;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.DataSource;
import com.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博正文：整条微博（头像、昵称、时间、内容、配图、转发、计数、来源）和它的评论。
 */
public class WeiboInfoActivity extends Activity {
	/**
	 * The post being shown, read from the intent. Every header field comes from it.
	 */
	WeiboItemInfor info;
	ListView listview;
	/**
	 * The adapter's backing list. It changes only on the UI thread, and each change is followed by
	 * notifyDataSetChanged.
	 */
	List<WeiboContent> contents = new ArrayList<WeiboContent>();
	WeiboCommentListAdapter adapter;
	/**
	 * Display pattern for both the post time and the comment times, e.g. 2013-05-01 09:30.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_content);
		info = (WeiboItemInfor) getIntent().getSerializableExtra("weoboInfo");
		findViewById(R.id.wb_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.id.wb_content_list);
		// Passing false makes the header unselectable. It is added before setAdapter, which older
		// platform versions require for header views.
		listview.addHeaderView(getWeiboView(), null, false);
		adapter = new WeiboCommentListAdapter(this, contents);
		listview.setAdapter(adapter);
		new Thread() {
			public void run() {
				try {
					final List<WeiboContent> l = getComments(ClientInfo.getinfo(
							"https://api.weibo.com/2/comments/show.json?source=YOUR_APP_KEY&id="
									+ info.getId() + "&page=1&count=20",
							new ArrayList<NameValuePair>()));
					// The adapter's data and the views may only change on the UI thread, so the
					// parsed list is posted there rather than added here.
					runOnUiThread(new Runnable() {
						public void run() {
							contents.addAll(l);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					// Network and JSON errors both end here. Utils.showToast posts through its
					// handler, so it can be called from this worker thread.
					Utils.showToast(R.string.network_error);
				}
			}
		}.start();
	}

	/**
	 * Builds the header from info. The avatar and any pictures load asynchronously through the
	 * shared image worker, while text fields are set directly. The retweet block is filled from
	 * the nested post, or hidden when there is none. The source holds HTML, and concatenating it
	 * after 来自 keeps only its text.
	 */
	private View getWeiboView() {
		View v = LayoutInflater.from(this).inflate(R.layout.wb_list_items, null);
		ShareApplication.mImageWorker.loadImage(info.getProfile_image_url(),
				(ImageView) v.findViewById(R.id.wb_user_img));
		((TextView) v.findViewById(R.id.wb_user_name)).setText(info.getName());
		((TextView) v.findViewById(R.id.wb_create_time)).setText(sdf
				.format(info.getCreated_at()));
		((TextView) v.findViewById(R.id.wb_text)).setText(info.getText());
		// On this screen the wb_no_pc view is hidden.
		v.findViewById(R.id.wb_no_pc).setVisibility(View.GONE);
		setImg((WeiboImageView) v.findViewById(R.id.myimageview), info);
		WeiboItemInfor r = info.getRetweeted();
		if (r != null) {
			((TextView) v.findViewById(R.id.wb_zf_username)).setText(r.getName());
			((TextView) v.findViewById(R.id.wb_status)).setText(r.getText());
			setImg((WeiboImageView) v.findViewById(R.id.wb_img), r);
		} else {
			v.findViewById(R.id.wv_retweeted).setVisibility(View.GONE);
		}
		((TextView) v.findViewById(R.id.wb_pinglun_count)).setText(info.getcCount());
		((TextView) v.findViewById(R.id.wb_zhuanfa_count)).setText(info.getrCount());
		((TextView) v.findViewById(R.id.wb_source)).setText("来自"
				+ Html.fromHtml(info.getSource()));
		return v;
	}

	/**
	 * 正文直接显示中图，点击切换到缩略图。
	 */
	private void setImg(WeiboImageView iv, WeiboItemInfor item) {
		// A post with no thumbnail address, null or empty, has no picture, so its image view is
		// hidden and nothing is loaded.
		String thumb = item.getThumbnail_pic();
		if (thumb == null || "".equals(thumb)) {
			iv.setVisibility(View.GONE);
			return;
		}
		iv.setImg(thumb, item.getBmiddle_pic());
		// The middle image is loaded first here, so the flag must say so. The first tap then flips
		// it to true and loads the thumbnail.
		iv.isThumb = false;
		ShareApplication.mImageWorker.loadImage(item.getBmiddle_pic(), iv.img_view);
	}

	/**
	 * For each element of the comments array, reads the id, the text, the author's screen_name and
	 * avatar, and created_at. The date is parsed with DataSource.WEIBO_DATE under Locale.US, so
	 * the result does not depend on the device language, and is reformatted with sdf. A missing
	 * key or an unparsable date throws and loses the whole page.
	 */
	private List<WeiboContent> getComments(String json) throws Exception {
		SimpleDateFormat in = new SimpleDateFormat(DataSource.WEIBO_DATE, Locale.US);
		JSONArray ja = new JSONObject(json).getJSONArray("comments");
		List<WeiboContent> l = new ArrayList<WeiboContent>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			JSONObject user = jo.getJSONObject("user");
			WeiboContent c = new WeiboContent();
			c.id = jo.getString("id");
			c.text = jo.getString("text");
			c.created_at = sdf.format(in.parse(jo.getString("created_at")));
			c.name = user.getString("screen_name");
			c.profile_image_url = user.getString("profile_image_url");
			l.add(c);
		}
		return l;
	}
}
