/*
 * Opens the app's SQLite database, whose tables come from statements in string-array resources,
 * and maps rows to objects and back by reflection. A column fills the public field of the same
 * name, and each public non-static, non-transient field becomes a column value. Only int and
 * String fields are mapped, and columns with no matching field are skipped. Callers share one
 * instance from getDBHelper. select pages rows in insertion order, and inserts replace a row on
 * conflict.
 */
package com.utils.cache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.part;
import com.ellavel.weibo.WeiboUserInfor;

/**
 * 应用的数据库，表结构见 R.array.app_sql。对象按公有字段名读写。
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "cloudnews.db";
	private static final int DB_VERSION = 1;
	private static DBHelper dbHelper;
	private static Context dbContext;
	private Context context;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Builds a new helper when the application object differs from the stored one, so the helper
	 * never keeps an older context.
	 */
	public static synchronized DBHelper getDBHelper() {
		ShareApplication app = ShareApplication.getApplication();
		if (dbHelper == null || dbContext != app) {
			dbHelper = new DBHelper(app);
			dbContext = app;
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execArray(db, R.array.app_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs the upgrade statements, then the create statements to rebuild the schema.
		execArray(db, R.array.app_sql_upgrade);
		onCreate(db);
	}

	private void execArray(SQLiteDatabase db, int id) {
		String[] sqls = context.getResources().getStringArray(id);
		for (String sql : sqls) {
			db.execSQL(sql);
		}
	}

	/**
	 * 重置栏目表，填入 R.array.second_names 的栏目。
	 */
	public void initparts() {
		// All rows are deleted first, so each call leaves just the configured sections, stored in
		// resource order.
		getWritableDatabase().delete("parts", null, null);
		for (String name : context.getResources().getStringArray(R.array.second_names)) {
			part p = new part();
			p.part_name = name;
			insertObject(p, "parts");
		}
	}

	public ArrayList select(String table, Class c, String where, int page,
			int count) {
		return select(table, c, where, null, page, count);
	}

	/**
	 * 按插入顺序读出第 page 页（每页 count 条）。
	 */
	public ArrayList select(String table, Class c, String where,
			String[] args, int page, int count) {
		// where is placed into the SQL as written, with args bound to its ? marks. LIMIT and
		// OFFSET are the last two arguments, and page counts from 0. Example: page 2 with count 20
		// gives LIMIT 20 OFFSET 40, which is rows 41 to 60 by rowid.
		ArrayList list = new ArrayList();
		String sql = "SELECT * FROM " + table
				+ (where == null ? "" : " WHERE " + where)
				+ " ORDER BY rowid LIMIT ? OFFSET ?";
		int n = args == null ? 0 : args.length;
		String[] all = new String[n + 2];
		if (n > 0) {
			System.arraycopy(args, 0, all, 0, n);
		}
		// Bound as text, like every rawQuery argument.
		all[n] = String.valueOf(count);
		all[n + 1] = String.valueOf(page * count);
		Cursor cursor = getReadableDatabase().rawQuery(sql, all);
		try {
			while (cursor.moveToNext()) {
				list.add(fill(cursor, c));
			}
		} finally {
			// Closed in finally, so the cursor is released even when fill throws.
			cursor.close();
		}
		return list;
	}

	public Object select_Obj_1(String table, Class c, String where) {
		// Page 0 with size 1: the first matching row by rowid, or null.
		ArrayList list = select(table, c, where, 0, 1);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 读出绑定的微博账号，未绑定时 userid 为 null。
	 */
	public WeiboUserInfor select_one(String sname) {
		ArrayList list = select("weibouser", WeiboUserInfor.class, "sname=?",
				new String[] { sname }, 0, 1);
		if (list.size() > 0) {
			return (WeiboUserInfor) list.get(0);
		}
		// When no row matches, a new object carries only sname, so callers can test userid for
		// null.
		WeiboUserInfor info = new WeiboUserInfor();
		info.sname = sname;
		return info;
	}

	/**
	 * All rows go in one transaction. If any insert throws, endTransaction runs without success
	 * and rolls every row back. With CONFLICT_REPLACE, a row whose key clashes replaces the stored
	 * row.
	 */
	public void insert(List list, String table, Class c) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Object o : list) {
				db.insertWithOnConflict(table, null, values(o, c),
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A single insert with no transaction. The object's own class decides the columns.
	 */
	public void insertObject(Object o, String table) {
		getWritableDatabase().insertWithOnConflict(table, null,
				values(o, o.getClass()), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int delete_fav(String table, String where, String[] args) {
		return getWritableDatabase().delete(table, where, args);
	}

	/**
	 * 清空所有表。
	 */
	public void deleteall() {
		execArray(getWritableDatabase(), R.array.app_sql_delete);
	}

	/**
	 * The class needs a public no-argument constructor. Reflection failures are rethrown
	 * unchecked.
	 */
	private static Object fill(Cursor cursor, Class c) {
		try {
			return fill(c.newInstance(), cursor, c);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Object fill(Object o, Cursor cursor, Class c)
			throws Exception {
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Field f;
			try {
				// getField finds public fields only, inherited ones included.
				f = c.getField(cursor.getColumnName(i));
			} catch (NoSuchFieldException e) {
				continue;
			}
			if (f.getType() == int.class) {
				f.setInt(o, cursor.getInt(i));
			} else if (f.getType() == String.class) {
				f.set(o, cursor.getString(i));
			}
		}
		return o;
	}

	private static ContentValues values(Object o, Class c) {
		try {
			return values(new ContentValues(), o, c);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static ContentValues values(ContentValues cv, Object o, Class c)
			throws Exception {
		// getFields also returns inherited public fields. A null String field is stored as NULL.
		for (Field f : c.getFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m)) {
				continue;
			}
			if (f.getType() == int.class) {
				cv.put(f.getName(), f.getInt(o));
			} else if (f.getType() == String.class) {
				cv.put(f.getName(), (String) f.get(o));
			}
		}
		return cv;
	}
}
