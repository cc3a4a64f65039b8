/*
 * ViewPager that runs every touch through a GestureDetector and reports single taps, double taps
 * and long presses to an optional OnViewListener. dispatchTouchEvent feeds each event to the
 * detector before the normal handling, so swiping still works while gestures are reported.
 */
package com.ellavel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 看图的 ViewPager：单击、双击、长按交给 OnViewListener。
 */
public class ImageDetailViewPager extends ViewPager {

	public interface OnViewListener {
		void onLongPress();

		void onDoubleTap();

		void onSingleTapConfirmed();
	}

	/**
	 * May be null; each callback checks it before calling.
	 */
	OnViewListener listener;
	GestureDetector detector;

	public ImageDetailViewPager(Context context) {
		this(context, null);
	}

	public ImageDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (listener != null)
					listener.onSingleTapConfirmed();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (listener != null)
					listener.onDoubleTap();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (listener != null)
					listener.onLongPress();
			}
		});
	}

	public void setOnViewListener(OnViewListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored and the event always goes on to the pager, so gestures
		// never block paging.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
