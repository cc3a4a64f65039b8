/*
 * Shows the help screen: a Gallery whose adapter serves one text page per entry of pages, swiped
 * sideways, plus a return button that finishes the activity.
 */
package com.ellavel.cloudnews.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.ellavel.cloudnews.R;

/**
 * 帮助：左右滑动的几页说明。
 */
public class HelpActivity extends Activity {
	/**
	 * The page count and order come straight from this array, so adding an entry adds a page.
	 */
	static final String[] pages = {
			"点击左上角的按钮打开栏目列表，选择要看的栏目。",
			"在列表中点击新闻阅读全文，左右滑动切换上一篇、下一篇；下拉列表刷新。",
			"在文章页可以收藏、分享、评论和调节字号；收藏的内容在“设置”的“收藏列表”中查看。"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.st_help);
		Gallery gallery = (Gallery) findViewById(R.id.help_gallery);
		gallery.setAdapter(new BaseAdapter() {
			public int getCount() {
				return pages.length;
			}

			public Object getItem(int position) {
				return pages[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				// Reuses a recycled view when the Gallery supplies one and inflates help_item only
				// otherwise; attachToRoot false leaves adding the view to the Gallery itself.
				if (v == null) {
					v = LayoutInflater.from(HelpActivity.this).inflate(R.layout.help_item, parent, false);
				}
				((TextView) v.findViewById(R.id.text)).setText(pages[position]);
				return v;
			}
		});
		findViewById(R.id.help_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
