/*
 * Carries a downloaded Drawable; the field is transient, so serialization drops it.
 */
package com.ellavel.entity;

import java.io.Serializable;

import android.graphics.drawable.Drawable;

/**
 * 下载完成的图片。
 */
public class DataTransport implements Serializable {
	private static final long serialVersionUID = 1L;
	public transient Drawable bit;
}
