/*
 * Runs in the background and broadcasts ACTION_CHECK to its own package after 5 seconds and then
 * every 10 minutes, so a receiver in the app can fetch new messages. The single Runnable check
 * re-posts itself on the service's Handler. onDestroy removes it, and check stops the service once
 * push_switcher reads true.
 */
package com.ellavel.push;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.utils.cache.PerfHelper;

/**
 * 推送服务：运行期间定时发出 CHECK 广播，由应用的推送接收器去服务器取新消息；push_switcher 为 true（推送关闭）时不发。
 */
public class PushService extends Service {
	public static final String ACTION_CHECK = "com.ellavel.push.CHECK";
	/** 启动后第一次检查 */
	static final long FIRST_CHECK = 5 * 1000;
	/** 之后每次检查的间隔 */
	static final long PERIOD = 10 * 60 * 1000;

	Handler handler = new Handler();
	Runnable check = new Runnable() {
		public void run() {
			// 推送已在设置里关闭：不再检查，服务自行停止
			if (PerfHelper.getBooleanData("push_switcher")) {
				stopSelf();
				return;
			}
			Intent i = new Intent(ACTION_CHECK);
			// Restricting the intent to this package keeps the broadcast inside the app.
			i.setPackage(getPackageName());
			sendBroadcast(i);
			// Re-posting from inside run measures each period from the end of the previous check;
			// removeCallbacks in onDestroy breaks this loop.
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler.postDelayed(check, FIRST_CHECK);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
