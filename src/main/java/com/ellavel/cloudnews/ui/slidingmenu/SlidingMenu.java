/*
 * Stacks a plain FrameLayout for the menu under a CustomViewAbove for the content, and exposes
 * both so layouts can be inflated into them. Menu state is read from the top layer's current item,
 * where 0 means showing; the offset and scroll scale are passed straight to that layer.
 */
package com.ellavel.cloudnews.ui.slidingmenu;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：下层放菜单（behind），上层放内容（CustomViewAbove）。
 */
public class SlidingMenu extends FrameLayout {
	private FrameLayout mViewBehind;
	private CustomViewAbove mViewAbove;

	public SlidingMenu(Context context) {
		super(context);
		mViewBehind = new FrameLayout(context);
		mViewAbove = new CustomViewAbove(context, mViewBehind);
		// Added first, so the menu draws beneath the content layer.
		addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public FrameLayout getBehind() {
		return mViewBehind;
	}

	public CustomViewAbove getCustomViewAbove() {
		return mViewAbove;
	}

	/**
	 * 菜单打开时内容层留在屏幕上的宽度。
	 */
	public void setBehindOffset(int offset) {
		mViewAbove.setBehindOffset(offset);
	}

	public void setBehindScrollScale(float scale) {
		mViewAbove.setBehindScrollScale(scale);
	}

	public boolean isMenuShowing() {
		return mViewAbove.getCurrentItem() == 0;
	}

	/**
	 * Switches between 0 and 1. The slide finishes later, but isMenuShowing reports the new target
	 * immediately.
	 */
	public void toggle() {
		mViewAbove.setCurrentItem(isMenuShowing() ? 1 : 0);
	}
}
