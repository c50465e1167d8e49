package com.game.sdk.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.game.sdk.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的登录帐号（用户名、密码），最近使用的排在最前
 */
public class UserLoginInfodao {
	private static final String DB_NAME = "yxf_userlogin.db";
	private static final String TABLE = "userlogininfo";
	private static UserLoginInfodao instance;
	private final Context context;
	private final DBHelper helper;

	private UserLoginInfodao(Context context) {
		this.context = context;
		helper = new DBHelper(context);
	}

	public static synchronized UserLoginInfodao getInstance(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new UserLoginInfodao(app);
		}
		return instance;
	}

	/**
	 * 保存帐号（新记录即为最近使用）
	 */
	public synchronized void saveUserLoginInfo(String name, String pwd) {
		ContentValues values = new ContentValues();
		values.put("username", name);
		values.put("password", pwd);
		helper.getWritableDatabase().insert(TABLE, null, values);
	}

	public synchronized void deleteUserLoginByName(String name) {
		helper.getWritableDatabase().delete(TABLE, "username=?", new String[] { name });
	}

	/**
	 * 是否已保存该帐号
	 */
	public synchronized boolean findUserLoginInfoByName(String name) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { "_id" },
				"username=?", new String[] { name }, null, null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * 所有保存的帐号，最近使用的在前
	 */
	public synchronized List<UserInfo> getUserLoginInfo() {
		List<UserInfo> list = new ArrayList<UserInfo>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { "username", "password" },
				null, null, null, null, "_id DESC");
		try {
			while (cursor.moveToNext()) {
				UserInfo userInfo = new UserInfo();
				userInfo.username = cursor.getString(0);
				userInfo.password = cursor.getString(1);
				list.add(userInfo);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 最近使用的帐号，没有时为null
	 */
	public synchronized UserInfo getUserInfoLast() {
		List<UserInfo> list = getUserLoginInfo();
		return list.isEmpty() ? null : list.get(0);
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
