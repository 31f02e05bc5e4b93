// Stand-in for AHibernate's com.tgb.lk.ahibernate.util.TableHelper (not served by Maven Central here):
// creates each bean's table from its @Table, @Column and @Id annotations.
package com.tgb.lk.ahibernate.util;

import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TableHelper {

	public static void createTablesByClasses(SQLiteDatabase db, Class<?>[] clazzs) {
		for (Class<?> clazz : clazzs) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			sql.append(tableName(clazz)).append(" (");
			boolean first = true;
			for (Field field : columnFields(clazz)) {
				if (!first) {
					sql.append(", ");
				}
				first = false;
				sql.append(columnName(field)).append(' ');
				if (field.isAnnotationPresent(Id.class)) {
					sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(columnType(field));
				}
			}
			sql.append(')');
			db.execSQL(sql.toString());
		}
	}

	/** The table name: @Table's name, else the class's simple name. */
	public static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null && table.name().length() > 0 ? table.name() : clazz.getSimpleName();
	}

	/** The fields that are columns: those with @Column or @Id. */
	public static List<Field> columnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class) || field.isAnnotationPresent(Id.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/** The column name: @Column's name, else the field's name. */
	public static String columnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		return column != null && column.name().length() > 0 ? column.name() : field.getName();
	}

	private static String columnType(Field field) {
		Column column = field.getAnnotation(Column.class);
		String type;
		if (column != null && column.type().length() > 0) {
			type = column.type();
		} else {
			Class<?> t = field.getType();
			if (t == int.class || t == Integer.class || t == long.class || t == Long.class) {
				type = "INTEGER";
			} else {
				type = "TEXT";
			}
		}
		if (column != null && column.length() > 0) {
			type += "(" + column.length() + ")";
		}
		return type;
	}
}
