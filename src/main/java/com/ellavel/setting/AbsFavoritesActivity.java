/*
 * Base favorites screen with tab buttons, each paired with an indicator image; subclasses supply
 * the indicators, the click handling and the content switching. onCreate sets the layout, wires
 * the return button to finish, builds m_MoveView from m_PartSize through initMoveView, then calls
 * beginCreate. startSlip hides every indicator and shows the chosen one. If another indicator was
 * visible, it slides the new one in from the old one's position for 200 ms before calling
 * changePart; otherwise it calls changePart at once.
 */
package com.ellavel.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;

/**
 * 收藏夹：文章、图片两个标签，每个标签下有一个指示条，内容放在 content 里。
 */
public abstract class AbsFavoritesActivity extends FragmentActivity {
	/** 切换标签时指示条是否滑动 */
	public boolean hasAnimation = true;
	/** 标签数 */
	public int m_PartSize;
	public ImageView[] m_MoveView;
	/** 当前选中的标签 */
	public TextView m_Oldclick;
	/** content 里当前的 fragment */
	public Fragment frag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.st_shoucang);
		findViewById(R.id.shoucang_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initMoveView runs before beginCreate, so m_PartSize must already hold its value when
		// onCreate runs, and the array must exist before startSlip is used.
		m_MoveView = initMoveView(m_PartSize);
		beginCreate();
	}

	public abstract void beginCreate();

	public abstract ImageView[] initMoveView(int sum);

	/** 标签的点击（布局中 android:onClick） */
	public abstract void btn_click(View current_view);

	public abstract void changePart(View current_view, FragmentManager fragmentManager);

	/**
	 * 指示条从原来的标签滑到 move，滑完再换内容。
	 */
	public void startSlip(final View current_view, ImageView move) {
		ImageView old = null;
		// old ends as the last visible indicator other than move; if move itself was the visible
		// one, old stays null and the content changes without animation.
		for (int i = 0; i < m_MoveView.length; i++) {
			if (m_MoveView[i] != move && m_MoveView[i].getVisibility() == View.VISIBLE) {
				old = m_MoveView[i];
			}
			m_MoveView[i].setVisibility(View.INVISIBLE);
		}
		move.setVisibility(View.VISIBLE);
		if (old == null) {
			changePart(current_view, getSupportFragmentManager());
			return;
		}
		// Moving from x offset old.getLeft() - move.getLeft() to 0 makes move appear to slide from
		// old's spot to its own; e.g. lefts of 0 and 240 give a start offset of -240.
		TranslateAnimation animation = new TranslateAnimation(old.getLeft() - move.getLeft(), 0, 0, 0);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The content is changed only when the slide ends, so the new fragment appears
				// once the indicator has arrived.
				changePart(current_view, getSupportFragmentManager());
			}
		});
		move.startAnimation(animation);
	}
}
