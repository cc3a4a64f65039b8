/*
 * Shows toasts and a progress dialog. Toasts and dismissal are posted through h, which must hold a
 * main-thread handler before use, so those calls work from worker threads. showProcessDialog runs
 * on the calling thread. Only one dialog is tracked: a second show replaces the reference, and
 * dismissing clears it.
 */
package com.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.ellavel.app.ShareApplication;

/**
 * 主线程 Handler、提示和进度框。
 */
public class Utils {
	public static Handler h;
	private static ProgressDialog dialog;

	public static void showToast(final int id) {
		showToast(ShareApplication.getApplication().getString(id));
	}

	public static void showToast(final String text) {
		h.post(new Runnable() {
			public void run() {
				Toast.makeText(ShareApplication.getApplication(), text,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showProcessDialog(Context context, String msg) {
		dialog = ProgressDialog.show(context, null, msg, true);
	}

	public static void dismissProcessDialog() {
		h.post(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}
}
