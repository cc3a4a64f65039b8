/*
 * Serializable holder for one comment's id, author name, text, creation time and avatar URL, with
 * no behavior.
 */
package com.ellavel.weibo;

import java.io.Serializable;

/**
 * 一条微博评论。
 */
public class WeiboContent implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String text;
	public String created_at;
	public String profile_image_url;
}
