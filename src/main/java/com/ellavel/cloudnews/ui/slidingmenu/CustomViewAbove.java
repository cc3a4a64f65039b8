/*
 * Top layer of the sliding menu, which animates its horizontal scroll between two positions: 1
 * covers the menu and 0 slides right to reveal it. setCurrentItem starts a Scroller, and a Handler
 * runnable advances it every FRAME milliseconds. Each scrollTo also moves the behind view by
 * mScrollScale, so the menu shifts along with the content. When a run ends, the behind view is
 * hidden if the layer is back at 1, and the listener receives the final position.
 */
package com.ellavel.cloudnews.ui.slidingmenu;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 菜单上面的内容层。向右滑开露出左侧菜单（位置 0），滑回盖住菜单（位置 1）。
 * 滑动结束后通知 OnAnimationFinished。
 */
public class CustomViewAbove extends FrameLayout {

	public interface OnAnimationFinished {
		void onAnimationFinished(int position);
	}

	/**
	 * 菜单视图的布局参数：给定宽度，高度充满。
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public LayoutParams(int width) {
			super(width, MATCH_PARENT);
		}
	}

	private static final int DURATION = 250;
	private static final int FRAME = 16;

	private Scroller mScroller;
	private Handler mHandler = new Handler();
	private OnAnimationFinished mOnAnimationFinished;
	private View mViewBehind;
	/**
	 * Width in pixels of the content that stays on screen while the menu is open.
	 */
	private int mBehindOffset;
	private float mScrollScale;
	/**
	 * Starts at 1, matching the behind view being hidden in the constructor.
	 */
	private int mCurItem = 1;

	private Runnable mScroll = new Runnable() {
		@Override
		public void run() {
			mScroller.computeScrollOffset();
			scrollTo(mScroller.getCurrX(), 0);
			if (!mScroller.isFinished()) {
				mHandler.postDelayed(this, FRAME);
				return;
			}
			// Hiding only after the scroll finishes keeps the menu visible while the content is
			// still sliding back over it.
			if (mCurItem == 1) {
				mViewBehind.setVisibility(View.INVISIBLE);
			}
			if (mOnAnimationFinished != null) {
				mOnAnimationFinished.onAnimationFinished(mCurItem);
			}
		}
	};

	public CustomViewAbove(Context context, View behind) {
		super(context);
		mScroller = new Scroller(context);
		mViewBehind = behind;
		mViewBehind.setVisibility(View.INVISIBLE);
	}

	public void setOnAnimationFinished(OnAnimationFinished l) {
		mOnAnimationFinished = l;
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
	}

	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	/**
	 * 滑到 item（0 菜单，1 内容）。结束时在主线程通知，不在本调用之内。
	 */
	public void setCurrentItem(int item) {
		mCurItem = item;
		if (item == 0) {
			mViewBehind.setVisibility(View.VISIBLE);
		}
		// With a width of 480 and an offset of 80, opening targets x = -400: the content moves 400
		// px right and 80 px of it stay visible. Closing targets 0.
		int x = item == 0 ? mBehindOffset - getWidth() : 0;
		mScroller.forceFinished(true);
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
		// Removing a pending step first means only one runnable drives the Scroller, even when the
		// menu is toggled mid-slide.
		mHandler.removeCallbacks(mScroll);
		mHandler.postDelayed(mScroll, FRAME);
	}

	@Override
	public void scrollTo(int x, int y) {
		// With the numbers above, x = -400 gives the behind view a scroll of 0, so the menu is at
		// rest. x = 0 gives 400 × scale, for example 100 px at a scale of 0.25.
		super.scrollTo(x, y);
		// 菜单按比例跟着移动
		mViewBehind.scrollTo((int) ((x + getWidth() - mBehindOffset) * mScrollScale), 0);
	}
}
