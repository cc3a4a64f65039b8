/*
 * Base class for paged lists. onCreateView builds the list with a pull-to-refresh header and a
 * loading footer, wires clicks, scroll-to-end and drag handling, then loads page 0. Each getData
 * call starts one worker thread. It may first show the subclass's cached rows from getDataFromDB,
 * then fetches getDataFromNet and posts the result to the main thread. There, update creates or
 * extends the ListAdapter and sends message 2 or 6 to set nomore. The busy, nomore and refreshing
 * flags keep loads from overlapping; subclasses supply the row views and click handling.
 */
package com.ellavel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.utils.Urls;
import com.utils.cache.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页列表：先显示数据库缓存，再取网络数据；滑到底部（或点底部）取下一页，下拉头部刷新第 0 页。
 * 列表有一个头部（下拉刷新）和一个底部，列表中的位置因此比数据下标多 1。
 */
public abstract class ListFragment<T> extends Fragment {
	/**
	 * parttype names the category for the adapter and getDataFromNet; oldtype is the key used for
	 * requests, the cache and the saved refresh time.
	 */
	public String parttype, oldtype;
	/**
	 * Page size; a page shorter than this marks the end of the list.
	 */
	public int count = 20;
	public int page;
	/**
	 * The most recently loaded page, which update reads.
	 */
	public Data data;
	public ListAdapter list_adapter;
	public ListView listview;
	public View loading;
	public boolean isloading;
	public Activity context;
	public boolean hasADshow = false;
	public ClientShowAd cad;
	public int adType, adPos;
	public String adkeyword;
	public int main_layout = R.layout.main_list;

	View head, footer;
	ProgressBar head_pb, footer_pb;
	TextView head_tips, head_time, footer_text;
	int headHeight;
	/**
	 * Y of the touch where dragging the header began; a negative value means no drag is being
	 * tracked.
	 */
	float startY = -1;
	// busy: 正在取数据；nomore: 服务器已没有下一页
	boolean busy, nomore, refreshing;

	/**
	 * what 2：没有更多；what 6：还有更多。
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				nomore = true;
				footer_pb.setVisibility(View.GONE);
				footer_text.setText(R.string.no_more_data);
			} else if (msg.what == 6) {
				nomore = false;
				initfooter();
			}
		}
	};

	public void init(String type) {
		parttype = type;
		oldtype = type;
	}

	public void setLayoutResource(int id) {
		main_layout = id;
	}

	/**
	 * 二级栏目条：各列表都把它关掉，这里不显示。
	 */
	public void setSecond(boolean b) {
	}

	public void setsecond_Canscroll(boolean b) {
	}

	public void setSecond_HasAnimation(boolean b) {
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		// 系统重建的列表没有经过 init()，子类只从保存的状态里恢复了 parttype
		if (oldtype == null) {
			oldtype = parttype;
		}
		View view = inflater.inflate(main_layout, containers, false);
		listview = (ListView) view.findViewById(R.id.list_content);
		loading = view.findViewById(R.id.loading);
		head = inflater.inflate(R.layout.head, null);
		head_pb = (ProgressBar) head.findViewById(R.id.head_progressBar);
		head_tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		head_time = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		// Shows the time of the last successful page-0 load for this oldtype.
		head_time.setText(PerfHelper.getStringData("pull_update_time" + oldtype));
		// measure(0, 0) asks for the header's natural size, and a top padding of minus that height
		// hides it above the list.
		head.measure(0, 0);
		headHeight = head.getMeasuredHeight();
		head.setPadding(0, -headHeight, 0, 0);
		// isSelectable false keeps the header from being clicked.
		listview.addHeaderView(head, null, false);
		footer = inflater.inflate(R.layout.footer, null);
		footer_pb = (ProgressBar) footer.findViewById(R.id.footer_pb);
		footer_text = (TextView) footer.findViewById(R.id.footer_text);
		listview.addFooterView(footer);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The footer doubles as a load-more button.
				if (v == footer) {
					loadMore();
				} else {
					// position counts the header, so the item is taken through getItemAtPosition
					// rather than by indexing the data directly.
					itemClick((T) parent.getItemAtPosition(position), position);
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView v, int scrollState) {
			}

			public void onScroll(AbsListView v, int first, int visible, int total) {
				// The header and footer already make total 2, so this needs at least one data row,
				// and it fires when the last row, the footer, comes into view.
				if (total > 2 && first + visible == total) {
					loadMore();
				}
			}
		});
		listview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				// Ignoring touches during a refresh keeps the header at full height.
				if (refreshing) {
					return false;
				}
				if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {
					// Tracking starts only while the first row, the header, is visible.
					if (startY < 0 && listview.getFirstVisiblePosition() == 0) {
						startY = e.getY();
					}
					if (startY >= 0) {
						// 拉动距离的一半作为头部露出的高度
						int top = (int) (e.getY() - startY) / 2 - headHeight;
						head.setPadding(0, Math.max(top, -headHeight), 0, 0);
						head_tips.setText(top > 0 ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
					}
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					// A positive padding at release means the header was pulled past its full
					// height, which triggers a refresh; otherwise it snaps back out of sight.
					if (head.getPaddingTop() > 0) {
						onRefresh();
					} else {
						head.setPadding(0, -headHeight, 0, 0);
					}
					startY = -1;
				}
				// Returning false lets the ListView still scroll with the same touches.
				return false;
			}
		});
		// onUpdate clears the adapter before getData, so the first load builds a new adapter and
		// may show the cache.
		onfindView(view);
		onUpdate();
		getData(0);
		return view;
	}

	/**
	 * 子类在这里找自己的控件；列表、头部、底部和监听此时已设好。
	 */
	public void onfindView(View view) {
	}

	/**
	 * 下拉头部松开时调用：重新取第 0 页。
	 */
	public void onRefresh() {
		// A load already in progress blocks a refresh; otherwise the header is held fully open at
		// padding 0 until the load ends.
		if (busy) {
			return;
		}
		refreshing = true;
		head.setPadding(0, 0, 0, 0);
		head_pb.setVisibility(View.VISIBLE);
		head_tips.setText(R.string.pull_to_refresh_refreshing_label);
		getData(0);
	}

	/**
	 * 刷新：回到第 0 页，下次 update 建新的 adapter。
	 */
	public void onUpdate() {
		page = 0;
		list_adapter = null;
	}

	public void initfooter() {
		footer_pb.setVisibility(View.GONE);
		footer_text.setText(R.string.loading_n);
	}

	void loadMore() {
		// A null list_adapter means no page is shown yet, so there is no next page to fetch.
		if (!busy && !nomore && list_adapter != null) {
			getData(page + 1);
		}
	}

	/**
	 * 后台线程取第 p 页；第一次进入时先显示数据库缓存。网络失败时保留已显示的数据。
	 */
	void getData(final int p) {
		busy = true;
		footer_pb.setVisibility(View.VISIBLE);
		footer_text.setText(R.string.loading);
		// The cache is tried only when nothing is shown yet and the list is not a favorites list.
		final boolean fromdb = list_adapter == null && !oldtype.startsWith("AbsFavoritesActivity");
		new Thread() {
			public void run() {
				if (fromdb) {
					try {
						// The cache always supplies page 0, whatever p is.
						final Data d = getDataFromDB(oldtype, 0, count);
						if (d != null) {
							handler.post(new Runnable() {
								public void run() {
									data = d;
									update();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Data d = null;
				try {
					// isfirst is true exactly when p is 0.
					d = getDataFromNet(Urls.list_url, oldtype, p, count, p == 0, parttype);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Data net = d;
				handler.post(new Runnable() {
					public void run() {
						if (net != null && net.list != null) {
							if (p == 0) {
								// A page-0 result resets to a fresh adapter, so it replaces cached
								// or older rows instead of being appended.
								onUpdate();
								String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
								// Stored per oldtype and shown in the header on the next
								// onCreateView.
								PerfHelper.setInfo("pull_update_time" + oldtype, time);
								head_time.setText(time);
							}
							// page advances only once a page has actually arrived, so a failed
							// next-page load is retried with the same number.
							page = p;
							data = net;
							update();
						} else {
							// 网络失败或没有数据：已显示的数据（缓存）不动
							initfooter();
							loading.setVisibility(View.GONE);
							// A null result means the request failed, and the footer offers
							// loading again; a reply without a list means there is nothing more.
							if (net != null) {
								handler.sendEmptyMessage(2);
							}
						}
						if (refreshing) {
							refreshing = false;
							head_pb.setVisibility(View.GONE);
							head.setPadding(0, -headHeight, 0, 0);
						}
						// 等 update 发出的 2/6 处理完再允许下一页
						handler.post(new Runnable() {
							public void run() {
								busy = false;
							}
						});
					}
				});
			}
		}.start();
	}

	/**
	 * 第一次建 adapter，以后的页追加。data.obj（一条 Listitem）在第 0 页作为头条行放在最前，
	 * 子类没有头条视图（getListHeadview 返回 null）时不放。
	 */
	public void update() {
		// Runs for cached and network pages alike, on the main thread.
		initfooter();
		loading.setVisibility(View.GONE);
		if (data != null) {
			isloading = true;
			// Taken before any head row is inserted, so only real rows count: with count 20, 20
			// rows send 6 and 12 rows send 2.
			int size = data.list.size();
			// The head row is marked so that the adapter gives it view type 1.
			if (page == 0 && data.obj != null && getListHeadview((T) data.obj) != null) {
				((Listitem) data.obj).ishead = "true";
				data.list.add(0, data.obj);
			}
			if (list_adapter == null) {
				// The adapter copies the rows; later pages are appended through addDatas.
				list_adapter = new ListAdapter(data.list, parttype);
				listview.setAdapter(list_adapter);
			} else {
				list_adapter.addDatas(data.list);
			}
			handler.sendEmptyMessage(size < count ? 2 : 6);
		}
	}

	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
		return null;
	}

	/**
	 * 默认取文章列表：url + 栏目 + offset/count，返回 Listitem 列表；应答里 head 的第一条作为头条（data.obj）。
	 */
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
		// The offset is page times count, so page 1 with count 20 starts at item 20.
		String strs = ClientInfo.getinfo(url + oldtype + "&offset=" + (page * count) + "&count=" + count, new ArrayList<NameValuePair>());
		JSONObject answer = new JSONObject(strs);
		JSONArray json = answer.getJSONArray("list");
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		for (int i = 0; i < json.length(); i++) {
			al.add(listitem(json.getJSONObject(i), oldtype));
		}
		Data d = new Data();
		d.list = al;
		// head is optional, and only its first entry is used.
		JSONArray head = answer.optJSONArray("head");
		if (head != null && head.length() > 0) {
			d.obj = listitem(head.getJSONObject(0), oldtype);
		}
		return d;
	}

	/**
	 * Every item gets the category as its cid, so its mark is cid_id.
	 */
	private static Listitem listitem(JSONObject obj, String cid) throws Exception {
		Listitem o = new Listitem();
		o.cid = cid;
		o.nid = obj.getString("id");
		o.title = obj.getString("title");
		o.des = obj.optString("des");
		o.u_date = obj.optString("adddate");
		o.icon = obj.optString("icon");
		o.getMark();
		return o;
	}

	public View addSecondViewItem(part p, int position) {
		return null;
	}

	public void onSecondChange(View current, View oldview, View move) {
	}

	public abstract View getListItemview(View itemView, T item, int position);

	public abstract View getListHeadview(T item);

	public abstract void itemClick(T item, int position);

	public class ListAdapter extends BaseAdapter {
		/**
		 * Holds its own copy of the row references, so later changes to data.list do not reach it.
		 */
		public ArrayList<T> datas = new ArrayList<T>();
		String parttype;

		public ListAdapter(List<T> list, String parttype) {
			datas.addAll(list);
			this.parttype = parttype;
		}

		public void addDatas(List<T> list) {
			datas.addAll(list);
			notifyDataSetChanged();
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getViewTypeCount() {
			// Two view types keep head rows and normal rows from receiving each other's recycled
			// views.
			return 2;
		}

		// 头条行（ishead 为 "true" 的 Listitem）单独一类，不与普通行互相复用
		public int getItemViewType(int position) {
			Object item = datas.get(position);
			return item instanceof Listitem && "true".equals(((Listitem) item).ishead) ? 1 : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 1) {
				// The head view is built anew each time, and convertView is not passed on.
				return getListHeadview(datas.get(position));
			}
			// position here is the data index, one less than the ListView position because of the
			// header.
			return getListItemview(convertView, datas.get(position), position);
		}
	}
}
