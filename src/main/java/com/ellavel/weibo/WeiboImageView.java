/*
 * A compound view that inflates wb_imageview into itself, stores a thumbnail address and a
 * middle-size image address, and swaps between them on each tap. setImg only stores the two
 * addresses, so the caller loads the first image and sets isThumb to match it.
 */
package com.ellavel.weibo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;

/**
 * 微博配图：显示缩略图，点击后显示中图，再点回到缩略图。
 */
public class WeiboImageView extends LinearLayout implements View.OnClickListener {
	public ImageView img_view;
	/**
	 * True while the thumbnail is the image shown. WeiboInfoActivity sets it to false after it
	 * loads the middle image itself.
	 */
	public boolean isThumb = true;
	String thumb;
	String middle;

	public WeiboImageView(Context context) {
		super(context);
		init(context);
	}

	public WeiboImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.wb_imageview, this);
		img_view = (ImageView) findViewById(R.id.wb_myimageview_img);
		setOnClickListener(this);
	}

	public void setImg(String thumb, String middle) {
		this.thumb = thumb;
		this.middle = middle;
	}

	@Override
	public void onClick(View v) {
		// The flag flips before the address is chosen. Example: with the middle image showing
		// (false), a tap sets true and loads thumb.
		isThumb = !isThumb;
		ShareApplication.mImageWorker.loadImage(isThumb ? thumb : middle, img_view);
	}
}
