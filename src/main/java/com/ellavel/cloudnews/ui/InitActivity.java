/*
 * Splash screen. It runs fullscreen, stores the display size in preferences and requests the
 * location. A background thread then either registers the user on first run, when set_user is
 * empty, or waits three seconds. The outcome is posted to a Handler on the main thread. That
 * handler either closes with a network error or builds the shared request suffix, starts
 * PushService, opens MainActivitys and finishes.
 */
package com.ellavel.cloudnews.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.ellavel.app.ShareApplication;
import com.ellavel.cloudnews.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.Data;
import com.ellavel.push.PushService;
import com.utils.FinalVariable;
import com.utils.GpsUtils;
import com.utils.JniUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.net.URLEncoder;

public class InitActivity extends Activity {

	Data d;
	Data data = null;
	DBHelper db = DBHelper.getDBHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PerfHelper.getPreferences(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_ui);
		// The display and its pixel width and height are stored for other screens to read.
		ShareApplication.dis = getWindowManager().getDefaultDisplay();
		PerfHelper.setInfo(PerfHelper.phone_w, getResources()
				.getDisplayMetrics().widthPixels);
		PerfHelper.setInfo(PerfHelper.phone_h, getResources()
				.getDisplayMetrics().heightPixels);
		PerfHelper.getPreferences(this);
		GpsUtils.getLocation();
		initData();
	}

	private boolean isDisplay = false;

	public void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty set_user means no user is registered yet, so registration runs first.
				if ("".equals(PerfHelper.getStringData("set_user"))) {
					try {
						ClientInfo.sendClient_UserInfo(FinalVariable.pid,
								InitActivity.this);
						// Message 1 is posted before initparts, so the next screen can open while
						// parts initialisation is still running.
						handler.sendEmptyMessage(1);
						db.initparts();
					} catch (Exception e) {
						// Any registration failure closes the splash with a network-error toast.
						handler.sendEmptyMessage(4);
						e.printStackTrace();
					}
				} else {
					try {
						// Returning users see the splash for about three seconds.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1);

				}
			}
		}).start();
	}

	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				finish();
				Utils.showToast(R.string.network_error);
				return;
			}
			// 启动底层服务
			ShareApplication.mainurl = "&uid="
					+ PerfHelper.getStringData("set_user") + "&e="
					+ JniUtils.getkey() + "&platform=a&pid=" + FinalVariable.pid+"&mobile="+URLEncoder.encode(Build.MODEL);
			Intent service = new Intent();
			service.setClass(InitActivity.this, PushService.class);
			startService(service);
			Intent i = new Intent();
			i.setClass(InitActivity.this, MainActivitys.class);
			startActivity(i);
			InitActivity.this.finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity result closes the splash.
		finish();
	}

}
