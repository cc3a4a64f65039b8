package com.ellavel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 头图画廊：一次滑动只翻一张。
 */
public class HomeGallery extends Gallery {

	public HomeGallery(Context context) {
		super(context);
	}

	public HomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e2.getX() > e1.getX()) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return true;
	}
}
