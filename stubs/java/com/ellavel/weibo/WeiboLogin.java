/*
 * Stand-in for the sina / qq weibo sign-in services (OAuth pages of the weibo sites), which can't
 * be had here. It starts nothing outside: it asks the user for an account name in a dialog and
 * hands back that account, its userid made from the name (sname + ":" + name).
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ellavel.R;

public class WeiboLogin {

	public interface OnLogin {
		void onLogin(WeiboUserInfor u);
	}

	public static void login(Activity a, final String sname, final OnLogin l) {
		final EditText et = new EditText(a);
		et.setHint(R.string.weibo_user_name);
		new AlertDialog.Builder(a)
				.setTitle("sina".equals(sname) ? R.string.weibo_bd_sina : R.string.weibo_bd_qq)
				.setView(et)
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = et.getText().toString();
						if (name.length() == 0) {
							return;
						}
						WeiboUserInfor u = new WeiboUserInfor();
						u.sname = sname;
						u.userid = sname + ":" + name;
						u.username = name;
						l.onLogin(u);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
