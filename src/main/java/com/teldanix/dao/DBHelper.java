package com.teldanix.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teldanix.bean.MsgInfo;
import com.teldanix.bean.OrderInfo;
import com.tgb.lk.ahibernate.util.TableHelper;

/**
 * The app's database: the tables of the annotated beans MsgInfo and OrderInfo. The DAOs share
 * one helper (one connection), since they are created per call, even per list row.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "teldanix.db";
	private static final int DBVERSION = 1;
	private static final Class<?>[] clazz = { MsgInfo.class, OrderInfo.class };

	private static DBHelper instance;
	private final Context appContext;

	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
		appContext = context;
	}

	public static synchronized DBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new Application (as in each test) gets a new helper.
		if (instance == null || instance.appContext != app) {
			instance = new DBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TableHelper.createTablesByClasses(db, clazz);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TableHelper.createTablesByClasses(db, clazz);
	}
}
