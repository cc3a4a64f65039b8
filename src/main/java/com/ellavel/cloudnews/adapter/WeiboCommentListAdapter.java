/*
 * Passes the activity and the comment list straight to the base comment adapter and adds nothing
 * of its own.
 */
package com.ellavel.cloudnews.adapter;

import android.app.Activity;

import com.ellavel.weibo.AbsWeiboCommentListAdapter;
import com.ellavel.weibo.WeiboContent;

import java.util.List;

public class WeiboCommentListAdapter extends AbsWeiboCommentListAdapter {

	public WeiboCommentListAdapter(Activity a, List<WeiboContent> contents) {
		super(a, contents);
	}
}
