/*
 * A picture set's id, category, title, icon and mark.
 */
package com.ellavel.entity;

import java.io.Serializable;

/**
 * 一个图集。
 */
public class PicItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nid;
	public String cid;
	public String title;
	public String icon;
	public String n_mark;

	/**
	 * Equality uses only title and icon, so separately built copies of the same entry match in
	 * indexOf. String.valueOf makes two null fields compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PicItem))
			return false;
		PicItem p = (PicItem) o;
		return String.valueOf(title).equals(String.valueOf(p.title))
				&& String.valueOf(icon).equals(String.valueOf(p.icon));
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so hashing stays consistent with it.
		return (String.valueOf(title) + String.valueOf(icon)).hashCode();
	}
}
