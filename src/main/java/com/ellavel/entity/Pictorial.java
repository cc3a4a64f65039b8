/*
 * Groups several PicItem entries as one list row.
 */
package com.ellavel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 图集列表中的一行图片。
 */
public class Pictorial implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<PicItem> piclist;
}
