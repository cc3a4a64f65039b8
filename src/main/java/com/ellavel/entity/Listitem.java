/*
 * A news entry with the fields parsed from server JSON, plus n_mark, its read-state key.
 */
package com.ellavel.entity;

import java.io.Serializable;

/**
 * 一条新闻（文章、头条、收藏、首页推荐）。
 */
public class Listitem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nid;
	public String cid;
	public String title;
	public String des;
	public String icon;
	public String u_date;
	public String other;
	public String n_mark;
	public String ishead;
	public String isad;
	public int sugfrom;

	/**
	 * 由栏目和文章 id 生成已读标记。
	 */
	public void getMark() {
		n_mark = (cid == null ? "" : cid) + "_" + nid;
	}
}
