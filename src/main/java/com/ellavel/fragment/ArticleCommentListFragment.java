/*
 * Lists the comments of one article through the shared ListFragment paging, with oldtype as the
 * article id. getDataFromNet maps each comment to a Listitem (name, content and time) and stores
 * the server's total in Data.date. update passes each loaded page to OnReflashTotal and shows
 * noDataText in the footer when the list is empty.
 */
package com.ellavel.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.utils.Urls;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一篇文章（oldtype 为文章 id）的评论：名字、内容、时间。
 * 服务器给出的评论总数放在 Data.date 里交给 OnReflashTotal。
 */
public class ArticleCommentListFragment extends ListFragment<Listitem> {
	public interface OnReflashTotal {
		void onReflash(Data data);
	}

	/**
	 * String resource id shown when a load leaves the list empty; it should be set before data
	 * arrives.
	 */
	int noDataText;
	OnReflashTotal onReflashTotal;

	public static ArticleCommentListFragment newInstance(String id) {
		ArticleCommentListFragment f = new ArticleCommentListFragment();
		f.init(id);
		return f;
	}

	public void setNoDataText(int stringId) {
		noDataText = stringId;
	}

	public void setOnReflashTotal(OnReflashTotal onReflashTotal) {
		this.onReflashTotal = onReflashTotal;
	}

	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
		// url is ignored and requests always go to Urls.pinglun_url; for example, page 1 with
		// count 20 asks for offset 20.
		JSONObject jo = new JSONObject(ClientInfo.getinfo(Urls.pinglun_url + oldtype + "&offset=" + (page * count) + "&count=" + count, new ArrayList<NameValuePair>()));
		JSONArray ja = jo.getJSONArray("list");
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			Listitem li = new Listitem();
			li.title = o.getString("name");
			li.des = o.getString("content");
			li.u_date = o.getString("adddate");
			al.add(li);
		}
		Data d = new Data();
		d.list = al;
		// total is required; the count travels as text in date, the field that listeners read.
		d.date = jo.getString("total");
		return d;
	}

	public void update() {
		super.update();
		// super.update queues message 2 or 6, and 6 resets the footer text; posting afterwards
		// makes this text land last.
		if (list_adapter.isEmpty()) {
			// 排在 update 发出的“没有更多”之后
			handler.post(new Runnable() {
				public void run() {
					footer_text.setText(noDataText);
				}
			});
		}
		// Called without a null check, so the listener must be set before the first page arrives.
		onReflashTotal.onReflash(data);
	}

	public View getListItemview(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(R.layout.article_comment_items, null);
		}
		((TextView) itemView.findViewById(R.id.article_comment_title)).setText(item.title);
		((TextView) itemView.findViewById(R.id.article_comment_des)).setText(item.des);
		((TextView) itemView.findViewById(R.id.article_comment_time)).setText(item.u_date);
		return itemView;
	}

	public View getListHeadview(Listitem item) {
		// Returning null keeps any head item out of the list.
		return null;
	}

	public void itemClick(Listitem item, int position) {
	}
}
