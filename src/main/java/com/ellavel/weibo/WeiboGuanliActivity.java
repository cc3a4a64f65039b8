/*
 * Lists the sina and qq share accounts and binds or unbinds them. There is one row per entry of
 * snames, with the icon and name taken at the same index. Each row asks DBHelper.select_one for
 * the stored user, and a null userid means unbound. Tapping an unbound row runs WeiboLogin.login
 * and saves the returned user in weibouser. Tapping a bound row asks for confirmation and deletes
 * that sname's weibouser rows. Both paths call notifyDataSetChanged, so the rows are redrawn with
 * the new state.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.Utils;
import com.utils.cache.DBHelper;

/**
 * 分享账号管理：新浪、腾讯微博的绑定状态；点未绑定的去绑定，点已绑定的确认后取消绑定。
 */
public class WeiboGuanliActivity extends Activity {
	/**
	 * snames, icons and the wb_list_name array are matched by index, so they must share one order,
	 * and icons and names need at least as many entries as snames.
	 */
	static final String[] snames = { "sina", "qq" };
	static final int[] icons = { R.drawable.wb_share_for_sina,
			R.drawable.wb_share_for_qq };
	String[] names;
	DBHelper db;
	BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_weiboguanli);
		db = DBHelper.getDBHelper();
		names = getResources().getStringArray(R.array.wb_list_name);
		findViewById(R.id.wb_guanli_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		ListView lv = (ListView) findViewById(R.id.weiboguanli_list);
		adapter = new BaseAdapter() {
			public int getCount() {
				// The row count follows snames, not the names resource.
				return snames.length;
			}

			public Object getItem(int position) {
				return snames[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View v, ViewGroup parent) {
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.st_weiboguanli_list,
							null);
				}
				// The binding state is read from the database on each getView, so a redraw after
				// notifyDataSetChanged shows the change without any cached state.
				WeiboUserInfor u = db.select_one(snames[position]);
				((ImageView) v.findViewById(R.id.st_weibo_image))
						.setImageResource(icons[position]);
				((TextView) v.findViewById(R.id.st_weibo_title))
						.setText(names[position]);
				((TextView) v.findViewById(R.id.st_weibo_title2))
						.setText(u.userid == null ? getString(R.string.weibo_bind_text_false)
								: u.username);
				((ImageView) v.findViewById(R.id.st_weibo_xuanze))
						.setImageResource(u.userid == null ? R.drawable.wb_bangding_btn
								: R.drawable.wb_qxbangding_btn);
				return v;
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final String sname = snames[position];
				// The state is read again at click time instead of relying on what the row showed.
				if (db.select_one(sname).userid == null) {
					WeiboLogin.login(WeiboGuanliActivity.this, sname,
							new WeiboLogin.OnLogin() {
								public void onLogin(WeiboUserInfor u) {
									// Saves the user, then redraws the rows so the bound name and
									// the unbind button appear.
									db.insertObject(u, "weibouser");
									adapter.notifyDataSetChanged();
									Utils.showToast(R.string.account_binding_success);
								}
							});
				} else {
					new AlertDialog.Builder(WeiboGuanliActivity.this)
							.setTitle(R.string.shi_fou_qux_iao)
							.setPositiveButton(R.string.done,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// Deletes the weibouser rows matching this sname, then
											// redraws so the row shows as unbound.
											db.delete_fav("weibouser", "sname=?",
													new String[] { sname });
											adapter.notifyDataSetChanged();
											Utils.showToast(R.string.cancel_success);
										}
									}).setNegativeButton(R.string.cancel, null)
							.show();
				}
			}
		});
	}
}
