/*
 * Pages through the pictures of one gallery and moves between the galleries of a list. onCreate
 * takes the gallery and its list either from the current_item and current_items extras or from the
 * content extra plus ShareApplication.draw_items. When the item has no nid, it falls back to the
 * list entry at current_index. onBeginCreate clears the screen and calls the subclass's
 * getDataFromNet on a worker thread; the result is posted back to the UI thread, stored in pics
 * and shown through PicAdapter. The previous and next buttons step current_index through items.
 */
package com.ellavel.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.PicListItem;
import com.ellavel.view.ImageDetailViewPager;
import com.utils.Urls;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 看图：一个图集的图片一页一张，上一组、下一组、收藏。
 */
public abstract class AbsImageDetailActivity extends FragmentActivity {
	public PicItem current_item;
	public int current_index;
	public List<PicItem> items;
	/**
	 * Pictures of the gallery being shown. The list is replaced whole when a fetch finishes and is
	 * read by PicAdapter and changeIndex.
	 */
	public List<PicListItem> pics = new ArrayList<PicListItem>();
	public ImageDetailViewPager mPager;
	public SlidingDrawer drawdes;
	public TextView des_title;
	TextView mContent, mTitle;
	View mTitleBar;
	/**
	 * Created on the UI thread with the activity, so runnables posted from the fetch thread touch
	 * views there.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current_index = getIntent().getIntExtra("current_index", 0);
		if (getIntent().hasExtra("current_item")) {
			current_item = (PicItem) getIntent().getSerializableExtra("current_item");
			// The list must arrive as a serialized List of PicItem, and current_index points into
			// it.
			items = (List<PicItem>) getIntent().getSerializableExtra("current_items");
		} else {
			current_item = (PicItem) getIntent().getSerializableExtra("content");
			items = ShareApplication.draw_items;
		}
		if (current_item.nid == null) {
			// 首页的图集只带标题和图片，nid 取自列表里的第 current_index 项
			current_item = items.get(current_index);
		}
		// The layout is set only once the item is settled. findview must run before onBeginCreate
		// because it fills the view fields that method writes to.
		setContentView(R.layout.main_drawing);
		findview();
		onBeginCreate();
	}

	/**
	 * 显示 current_item 这一组：标题，清掉上一组的图片、说明和时间，再在后台取图片。
	 */
	public void onBeginCreate() {
		mTitle.setText(current_item.title);
		// Dropping the adapter removes the previous gallery's pages at once, before the new ones
		// arrive.
		mPager.setAdapter(null);
		des_title.setText("");
		mContent.setText("");
		((TextView) findViewById(R.id.draw_time)).setText("");
		// id is captured so the returning result can be matched against current_item.
		final String id = current_item.nid;
		new Thread() {
			public void run() {
				try {
					final List list = getDataFromNet(id);
					handler.post(new Runnable() {
						public void run() {
							// 翻得快时，早先那一组的结果可能后到：不是当前这一组就不要
							if (!id.equals(current_item.nid))
								return;
							pics = list;
							update();
						}
					});
				} catch (Exception e) {
					// A failed fetch only logs the error; the screen stays cleared with just the
					// title shown.
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void findview() {
		mPager = (ImageDetailViewPager) findViewById(R.id.pager);
		drawdes = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		des_title = (TextView) findViewById(R.id.draw_title);
		mContent = (TextView) findViewById(R.id.draw_content);
		mTitleBar = findViewById(R.id.titlebar);
		mTitle = (TextView) findViewById(R.id.title);
		// Swiping to a page updates the counter and caption for that page.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeIndex(position);
			}
		});
		findViewById(R.id.draw_previous).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The buttons only pass the neighbouring index and changeItem checks the bounds;
				// e.g. previous on index 0 asks for -1 and shows no_more_picture.
				changeItem(current_index - 1);
			}
		});
		findViewById(R.id.draw_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeItem(current_index + 1);
			}
		});
		findViewById(R.id.draw_fav).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stores the whole current gallery item in the listitempicfa table.
				DBHelper.getDBHelper().insertObject(current_item, "listitempicfa");
				Toast.makeText(AbsImageDetailActivity.this, R.string.collect_success, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 图片到了：每张一页，显示第一张的说明。
	 */
	public void update() {
		mPager.setAdapter(new PicAdapter());
		// With an empty list there is no page 0 to describe, so the caption stays blank.
		if (pics.size() > 0)
			changeIndex(0);
	}

	public void changeIndex(int index) {
		PicListItem p = pics.get(index);
		// The counter is 1-based; e.g. index 2 of 7 pictures reads "title  3/7".
		mTitle.setText(current_item.title + "  " + (index + 1) + "/" + pics.size());
		des_title.setText(p.title);
		mContent.setText(p.des);
	}

	/**
	 * 显示或隐藏标题栏。
	 */
	public void hidetitle() {
		mTitleBar.setVisibility(mTitleBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * 换到列表里的第 index 组，到头了就提示。
	 */
	void changeItem(int index) {
		if (index < 0 || index >= items.size()) {
			Toast.makeText(this, R.string.no_more_picture, Toast.LENGTH_SHORT).show();
			return;
		}
		// Index and item are updated before onBeginCreate, so the check on a pending result
		// compares against the new nid.
		current_index = index;
		current_item = items.get(index);
		onBeginCreate();
	}

	/**
	 * 取图集 id 的图片（PicListItem）。
	 */
	public abstract List getDataFromNet(String id) throws Exception;

	class PicAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(AbsImageDetailActivity.this);
			// Each page is a fresh ImageView, filled by the shared image worker from Urls.main
			// plus the picture's icon path.
			ShareApplication.mImageWorker.loadImage(Urls.main + pics.get(position).icon, iv);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are removed when the pager drops them and created again when needed; no views
			// are reused.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself.
			return view == object;
		}
	}
}
