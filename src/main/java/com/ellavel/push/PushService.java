package com.ellavel.push;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 推送服务：运行期间定时发出 CHECK 广播，由应用的推送接收器去服务器取新消息。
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
			Intent i = new Intent(ACTION_CHECK);
			i.setPackage(getPackageName());
			sendBroadcast(i);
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
