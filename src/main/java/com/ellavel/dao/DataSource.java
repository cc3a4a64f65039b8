/*
 * Static helpers between the app's SQLite cache, reached through DBHelper, and the network,
 * reached through ClientInfo.getinfo. Picture-set lists come either from a favorites table or, for
 * normal categories, from the server, whose results replace or extend the listitempic cache. Weibo
 * lists are parsed from JSON into WeiboItemInfor objects, recursively for retweets.
 */
package com.ellavel.dao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellavel.entity.Data;
import com.ellavel.entity.PicItem;
import com.ellavel.weibo.WeiboItemInfor;
import com.utils.cache.DBHelper;

/**
 * 数据库和网络数据的读取。
 */
public class DataSource {
	/**
	 * Type prefix that marks a favorites list; the rest of the type string names the table to
	 * read.
	 */
	private static final String FAVORITES = "AbsFavoritesActivity";

	/**
	 * 记下已读。
	 */
	public static void insertRead(String mark) {
		ContentValues cv = new ContentValues();
		cv.put("nid", mark);
		// CONFLICT_REPLACE makes a row that collides with an existing one on a unique key replace
		// it instead of raising an error.
		DBHelper.getDBHelper().getWritableDatabase().insertWithOnConflict(
				"readitem", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * where is pasted into the SQL as written and takes no bound arguments; null counts the whole
	 * table.
	 */
	public static int count(String table, String where) {
		Cursor c = DBHelper.getDBHelper().getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM " + table
						+ (where == null ? "" : " WHERE " + where), null);
		try {
			// COUNT(*) returns exactly one row, so its first column holds the result.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	public static int delete(String table, String where, String[] args) {
		return DBHelper.getDBHelper().delete_fav(table, where, args);
	}

	/**
	 * 收藏类型（AbsFavoritesActivity + 表名）读该表，否则读 table 中该栏目的行；没有数据时返回 null。
	 */
	public static Data getPicListDataByDB(String table, String type, int page,
			int count, Class c) {
		ArrayList list;
		// For example, the type "AbsFavoritesActivitylistitempic" reads table listitempic with no
		// filter, while "5" reads the rows of table whose cid is "5".
		if (type.startsWith(FAVORITES)) {
			list = DBHelper.getDBHelper().select(
					type.substring(FAVORITES.length()), c, null, page, count);
		} else {
			list = DBHelper.getDBHelper().select(table, c, "cid=?",
					new String[] { type }, page, count);
		}
		// Callers receive null, not an empty Data, when no rows match.
		if (list.size() == 0) {
			return null;
		}
		Data d = new Data();
		d.list = list;
		return d;
	}

	/**
	 * 从网络读图集列表并缓存（第一页替换该栏目的缓存）。
	 */
	public static Data getPicListByNet(String url, String type, int page,
			int count, boolean isfirst) throws Exception {
		// Favorites never touch the network; they are paged out of the local table instead.
		if (type.startsWith(FAVORITES)) {
			return getPicListDataByDB("listitempic", type, page, count,
					PicItem.class);
		}
		// The offset counts items, not pages: page 2 with count 20 requests offset 40.
		String strs = ClientInfo.getinfo(url + type + "&offset="
				+ (page * count) + "&count=" + count,
				new ArrayList<NameValuePair>());
		JSONArray json = new JSONObject(strs).getJSONArray("list");
		ArrayList<PicItem> al = new ArrayList<PicItem>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject obj = json.getJSONObject(i);
			PicItem o = new PicItem();
			o.nid = obj.getString("id");
			o.cid = type;
			o.title = obj.getString("title");
			o.icon = obj.getString("icon");
			// Uses the same category_id form as Listitem.getMark, so cid "5" and id "9" give
			// "5_9".
			o.n_mark = type + "_" + o.nid;
			al.add(o);
		}
		// Only a first-page load clears the category's cached rows, and only after parsing has
		// succeeded, so later pages append and a failed request leaves the cache intact.
		if (isfirst) {
			delete("listitempic", "cid=?", new String[] { type });
		}
		DBHelper.getDBHelper().insert(al, "listitempic", PicItem.class);
		Data d = new Data();
		d.list = al;
		return d;
	}

	/**
	 * 读一个用户的微博（page 从 0 开始）。
	 */
	public static Data weilist_FromNet(String url, String uid, int page,
			int count) throws Exception {
		// This method's page is zero-based and the query's page is one-based, so page 0 is sent as
		// page=1.
		String strs = ClientInfo.getinfo(url + uid + "&page=" + (page + 1)
				+ "&count=" + count, new ArrayList<NameValuePair>());
		JSONArray json = new JSONObject(strs).getJSONArray("statuses");
		ArrayList<WeiboItemInfor> al = new ArrayList<WeiboItemInfor>();
		for (int i = 0; i < json.length(); i++) {
			al.add(parseWeibo(json.getJSONObject(i)));
		}
		Data d = new Data();
		d.list = al;
		return d;
	}

	/** 微博接口的时间格式（created_at） */
	public static final String WEIBO_DATE = "EEE MMM dd HH:mm:ss Z yyyy";

	private static WeiboItemInfor parseWeibo(JSONObject obj) throws Exception {
		// Locale.US lets English day and month names parse on devices set to other languages.
		SimpleDateFormat f = new SimpleDateFormat(WEIBO_DATE, Locale.US);
		WeiboItemInfor w = new WeiboItemInfor();
		w.id = obj.getString("id");
		w.created_at = f.parse(obj.getString("created_at"));
		w.text = obj.getString("text");
		// Optional fields fall back to defaults: an empty source, null picture URLs and "0" for
		// the counts.
		w.source = obj.optString("source", "");
		w.thumbnail_pic = obj.has("thumbnail_pic") ? obj
				.getString("thumbnail_pic") : null;
		w.bmiddle_pic = obj.has("bmiddle_pic") ? obj.getString("bmiddle_pic")
				: null;
		w.cCount = obj.optString("comments_count", "0");
		w.rCount = obj.optString("reposts_count", "0");
		JSONObject user = obj.optJSONObject("user");
		if (user != null) {
			w.name = user.optString("screen_name");
			w.profile_image_url = user.optString("profile_image_url");
		}
		JSONObject rt = obj.optJSONObject("retweeted_status");
		if (rt != null) {
			// A retweeted status is parsed the same way and nested inside, one level per retweet.
			w.retweeted = parseWeibo(rt);
		}
		return w;
	}
}
