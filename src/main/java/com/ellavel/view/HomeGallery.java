/*
 * A Gallery subclass with no added behavior, only the two constructors used to create it in code
 * or from layout XML.
 */
package com.ellavel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 头图画廊。
 */
public class HomeGallery extends Gallery {

	public HomeGallery(Context context) {
		super(context);
	}

	public HomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
