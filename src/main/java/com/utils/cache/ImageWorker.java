/*
 * Loads network images into ImageViews on a pool of three daemon threads and sets each bitmap on
 * the main thread. It reads through the same file cache as ImageLoadUtils. The views map remembers
 * the last URL requested for each view. If a view is reused for another image before an older load
 * finishes, the older result is dropped. Weak keys let views that are gone leave the map.
 */
package com.utils.cache;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.utils.FileUtils;

/**
 * 异步加载网络图片，文件缓存在 sdPath/image/ 下。
 */
public class ImageWorker {
	/**
	 * Bound to the main looper, because setImageBitmap must run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> views = new WeakHashMap<ImageView, String>();
	/**
	 * Fixed at three threads with an unbounded queue, so extra requests wait their turn in order.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3,
			10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageWorker");
					t.setDaemon(true);
					return t;
				}
			});

	public ImageWorker() {
		// Lets even the core threads end after 10 idle seconds.
		executor.allowCoreThreadTimeOut(true);
	}

	public void loadImage(final String url, final ImageView imageView) {
		// Recorded before the task is queued, so the latest call for a view decides what it shows.
		synchronized (views) {
			views.put(imageView, url);
		}
		executor.execute(new Runnable() {
			public void run() {
				try {
					File file = ImageLoadUtils.fetch(url, FileUtils.sdPath + "image/");
					final Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
					handler.post(new Runnable() {
						public void run() {
							synchronized (views) {
								// 视图已被复用去显示别的图片时不设置
								if (!url.equals(views.get(imageView))) {
									return;
								}
							}
							imageView.setImageBitmap(bm);
						}
					});
				} catch (Exception e) {
					// A failed load leaves the view as it was.
					e.printStackTrace();
				}
			}
		});
	}
}
