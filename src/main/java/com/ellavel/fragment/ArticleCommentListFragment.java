package com.ellavel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
 * 一篇文章的评论（名字、内容、时间），每页 count 条，滑到底部取下一页。
 * 服务器给出的评论总数放在 Data.date 里交给 OnReflashTotal。
 */
public class ArticleCommentListFragment extends Fragment {
	public interface OnReflashTotal {
		void onReflash(Data data);
	}

	String id;
	int page = 0;
	int count = 20;
	boolean isloading = false;
	boolean hasmore = true;
	int notDataCoast;
	OnReflashTotal onReflashTotal;
	ArrayList<Listitem> datas = new ArrayList<Listitem>();
	ListView listview;
	TextView footer;
	CommentAdapter adapter = new CommentAdapter();

	public static ArticleCommentListFragment newInstance(String id) {
		ArticleCommentListFragment f = new ArticleCommentListFragment();
		f.id = id;
		return f;
	}

	public void setNotDataCoast(int stringId) {
		notDataCoast = stringId;
	}

	public void setOnReflashTotal(OnReflashTotal onReflashTotal) {
		this.onReflashTotal = onReflashTotal;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listview = new ListView(getActivity());
		footer = new TextView(getActivity());
		footer.setPadding(20, 20, 20, 20);
		footer.setText(R.string.loading);
		listview.addFooterView(footer, null, false);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& !isloading && hasmore && page > 0) {
					loadPage();
				}
			}
		});
		loadPage();
		return listview;
	}

	void loadPage() {
		isloading = true;
		final int offset = page * count;
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(2);
				try {
					JSONObject jo = new JSONObject(ClientInfo.getinfo(
							Urls.pinglun_url + id + "&offset=" + offset
									+ "&count=" + count,
							new ArrayList<NameValuePair>()));
					Data data = new Data();
					data.date = jo.getString("total");
					data.list = new ArrayList();
					JSONArray ja = jo.getJSONArray("list");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject o = ja.getJSONObject(i);
						Listitem li = new Listitem();
						li.title = o.getString("name");
						li.des = o.getString("content");
						li.u_date = o.getString("adddate");
						data.list.add(li);
					}
					msg = handler.obtainMessage(1, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** what 1: 一页评论到了（obj 是 Data）；2: 取失败。 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			isloading = false;
			if (msg.what == 2) {
				footer.setText(R.string.network_error);
				return;
			}
			Data data = (Data) msg.obj;
			datas.addAll(data.list);
			adapter.notifyDataSetChanged();
			page++;
			hasmore = data.list.size() >= count;
			if (datas.isEmpty()) {
				footer.setText(notDataCoast);
			} else if (hasmore) {
				footer.setText(R.string.loading);
			} else {
				footer.setText(R.string.no_more_data);
			}
			if (onReflashTotal != null) {
				onReflashTotal.onReflash(data);
			}
		}
	};

	class CommentAdapter extends BaseAdapter {
		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.article_comment_items, null);
			}
			Listitem item = datas.get(position);
			((TextView) convertView.findViewById(R.id.article_comment_title))
					.setText(item.title);
			((TextView) convertView.findViewById(R.id.article_comment_des))
					.setText(item.des);
			((TextView) convertView.findViewById(R.id.article_comment_time))
					.setText(item.u_date);
			return convertView;
		}
	}
}
