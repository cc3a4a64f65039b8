/*
 * Groups a flat list of pictures into rows of size items, and flattens rows back.
 * unboxing(packing(l, n)) gives the same items in the same order.
 */
package com.utils.cache;

import java.util.ArrayList;
import java.util.List;

import com.ellavel.entity.PicItem;
import com.ellavel.entity.Pictorial;

/**
 * 把图集按行打包（每行 size 个）及拆开。
 */
public class PictorialOperate {

	public static List<Pictorial> packing(List<PicItem> list, int size) {
		ArrayList<Pictorial> rows = new ArrayList<Pictorial>();
		// Example: 7 items with size 3 give rows of 3, 3 and 1. size must be above zero.
		for (int i = 0; i < list.size(); i += size) {
			Pictorial p = new Pictorial();
			// The row gets its own copy instead of a view onto the input list.
			p.piclist = new ArrayList<PicItem>(list.subList(i,
					Math.min(i + size, list.size())));
			rows.add(p);
		}
		return rows;
	}

	public static List<PicItem> unboxing(List<Pictorial> rows) {
		ArrayList<PicItem> list = new ArrayList<PicItem>();
		for (Pictorial p : rows) {
			list.addAll(p.piclist);
		}
		return list;
	}
}
