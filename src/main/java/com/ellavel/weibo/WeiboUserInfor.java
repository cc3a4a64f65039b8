/*
 * One bound account. DBHelper fills and writes these public fields by column name in the weibouser
 * table.
 */
package com.ellavel.weibo;

import java.io.Serializable;

/**
 * 绑定的微博账号（sname: sina / qq）。
 */
public class WeiboUserInfor implements Serializable {
	private static final long serialVersionUID = 1L;
	public String sname;
	public String userid;
	public String username;
}
