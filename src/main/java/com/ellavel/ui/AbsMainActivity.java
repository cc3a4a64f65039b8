/*
 * Base container activity that sets the main layout and then calls the beginCreate hook. Column
 * buttons go through dothings to changePart with the support FragmentManager. Both hooks are empty
 * here, and hasHome is not read in this class.
 */
package com.ellavel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ellavel.R;

/**
 * 栏目容器：主界面布局 main，content 中显示当前栏目的 fragment。
 * 子类在 changePart 中切换栏目，frag 指向 content 中当前的 fragment。
 */
public class AbsMainActivity extends FragmentActivity {
	/** 第一个栏目是否为首页 */
	public boolean hasHome = true;
	public Fragment frag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		beginCreate();
	}

	public void sethasHome(boolean hasHome) {
		this.hasHome = hasHome;
	}

	/**
	 * 布局设置之后调用，子类在此做栏目的准备。
	 */
	public void beginCreate() {
	}

	/**
	 * 切换到 current_view 对应的栏目。
	 */
	public void changePart(View current_view, FragmentManager fm) {
	}

	/**
	 * 栏目按钮的点击。
	 */
	public void dothings(View current_view) {
		changePart(current_view, getSupportFragmentManager());
	}
}
