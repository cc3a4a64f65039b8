/*
 * A serializable record of one post, passed whole between activities as an intent extra and read
 * through plain getters. retweeted holds the quoted post in the same shape, or null when there is
 * none. The two counts are strings so they can go straight into a TextView.
 */
package com.ellavel.weibo;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条微博。
 */
public class WeiboItemInfor implements Serializable {
	/**
	 * A fixed serial version lets a serialized instance read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String thumbnail_pic;
	public String bmiddle_pic;
	public String profile_image_url;
	public String name;
	/**
	 * Already parsed. The info screen formats it with its own pattern.
	 */
	public Date created_at;
	public String text;
	public WeiboItemInfor retweeted;
	public String cCount;
	public String rCount;
	public String source;

	public String getId() {
		return id;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getName() {
		return name;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public String getText() {
		return text;
	}

	public WeiboItemInfor getRetweeted() {
		return retweeted;
	}

	public String getcCount() {
		return cCount;
	}

	public String getrCount() {
		return rCount;
	}

	public String getSource() {
		return source;
	}
}
