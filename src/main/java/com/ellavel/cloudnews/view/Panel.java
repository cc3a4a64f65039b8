/*
 * LinearLayout that slides its panelContent child left out of view and back in with a 400 ms
 * TranslateAnimation, or switches its visibility at once when not animated. mOpen holds the
 * requested state and is updated before any animation starts.
 */
package com.ellavel.cloudnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.ellavel.cloudnews.R;

/**
 * 可向左收起的面板（欢迎封面）。打开时显示 panelContent，收起时隐藏。
 */
public class Panel extends LinearLayout {
	private static final int DURATION = 400;
	private View mContent;
	/**
	 * Starts open, so the content is shown until setOpen(false, …) is called.
	 */
	private boolean mOpen = true;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// setOpen depends on this, so the inflated layout must contain a view with the id
		// panelContent.
		mContent = findViewById(R.id.panelContent);
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void setOpen(boolean open, boolean animate) {
		mOpen = open;
		// Stops any slide in progress so the new one starts from a clean state.
		mContent.clearAnimation();
		if (!animate) {
			mContent.setVisibility(open ? View.VISIBLE : View.GONE);
			return;
		}
		TranslateAnimation anim;
		if (open) {
			mContent.setVisibility(View.VISIBLE);
			// Moves from -1 to 0 of its own width, so the content enters from the left edge.
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		} else {
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Checks mOpen again because setOpen(true, …) may have been called while the
					// close was running; in that case the content must stay visible.
					if (!mOpen) {
						mContent.setVisibility(View.GONE);
					}
				}
			});
		}
		anim.setDuration(DURATION);
		mContent.startAnimation(anim);
	}
}
