/*
 * One image inside a picture set, with its description, author and mark.
 */
package com.ellavel.entity;

import java.io.Serializable;

/**
 * 图集中的一张图片。
 */
public class PicListItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nid;
	public String des;
	public String icon;
	public String author;
	public String title;
	public String n_mark;
}
