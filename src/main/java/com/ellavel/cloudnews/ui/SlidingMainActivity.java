/*
 * Base class for main screens that wraps their content in a SlidingMenu. Layouts given to
 * setContentView are inflated into the sliding top layer, and the SlidingMenu itself becomes the
 * window content; setBehindContentView fills the menu layer instead. Helper lets callers close an
 * open menu with the back key, and toggle opens or closes it.
 */
package com.ellavel.cloudnews.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ellavel.cloudnews.ui.slidingmenu.SlidingMenu;
import com.ellavel.ui.AbsMainActivity;

/**
 * 带左侧滑菜单的主界面：setContentView 的布局放在内容层，setBehindContentView 的布局放在菜单层。
 */
public class SlidingMainActivity extends AbsMainActivity {
	private SlidingMenu mSlidingMenu;
	protected Helper mHelper;

	public class Helper {
		/**
		 * 菜单打开时返回键关闭菜单并返回 true，否则返回 false。
		 */
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
				toggle();
				return true;
			}
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so that mSlidingMenu already exists if the overridden
		// setContentView is reached from there.
		mSlidingMenu = new SlidingMenu(this);
		mHelper = new Helper();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, mSlidingMenu.getCustomViewAbove());
		super.setContentView(mSlidingMenu);
	}

	public void setBehindContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, mSlidingMenu.getBehind());
	}

	/**
	 * 主题没有标题栏，只有内容层随菜单滑动。
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}
}
