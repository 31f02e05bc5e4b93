// Stand-in for AHibernate's generic DAO com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl (not served by Maven Central here):
// real SQLite work on the bean's table, mapping fields through their @Column/@Id annotations.
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.util.TableHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseDaoImpl<T> {
	private final SQLiteOpenHelper dbHelper;
	private final Class<T> clazz;
	private final String tableName;
	private final List<Field> fields;

	public BaseDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.tableName = TableHelper.tableName(clazz);
		this.fields = TableHelper.columnFields(clazz);
	}

	/** Inserts every annotated column but the @Id one; returns the new row id (-1 on failure). */
	public long insert(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields) {
				if (field.isAnnotationPresent(Id.class)) {
					continue;
				}
				Object value = field.get(entity);
				String column = TableHelper.columnName(field);
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof Integer) {
					values.put(column, (Integer) value);
				} else if (value instanceof Long) {
					values.put(column, (Long) value);
				} else {
					values.put(column, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.insert(tableName, null, values);
	}

	/** Runs the query and fills a new bean from each row, by column name and the field's type. */
	public List<T> rawQuery(String sql, String[] selectionArgs) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				list.add(toBean(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void execSql(String sql, Object[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (selectionArgs == null) {
			db.execSQL(sql);
		} else {
			db.execSQL(sql, selectionArgs);
		}
	}

	/** True when the query finds at least one row. */
	public boolean isExist(String sql, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	private T toBean(Cursor cursor) {
		try {
			T bean = clazz.getDeclaredConstructor().newInstance();
			String[] names = cursor.getColumnNames();
			for (Field field : fields) {
				int index = indexOf(names, TableHelper.columnName(field));
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == int.class || type == Integer.class) {
					field.set(bean, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(bean, cursor.getLong(index));
				} else if (type == String.class) {
					field.set(bean, cursor.getString(index));
				}
			}
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static int indexOf(String[] names, String column) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(column)) {
				return i;
			}
		}
		return -1;
	}
}
