/*
 * Copies values between entity objects and SQLite rows by reflection, using each field's name as
 * its column name. getValues reads an object's fields into ContentValues for inserts and updates.
 * cursorToObj and cursorToList build new objects from cursor rows through setValues, which fills
 * each field with the cursor getter that matches its declared type. Fields for which
 * FieldUtils.isIgnore is true are skipped in both directions. Errors are logged and turned into a
 * null result, and both reading methods close the cursor they are given.
 */
package com.pelbevik.consumer.db.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelbevik.consumer.utils.L;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TransUtils {
	private static final String TAG = TransUtils.class.getSimpleName();

	public static ContentValues getValues(Object o) {
		try {
			ContentValues values = new ContentValues();
			Field[] fields = FieldUtils.getFields(o.getClass());
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				if (FieldUtils.isIgnore(field)) {
					continue;
				}
				// getProperty looks the field up again by name and calls setAccessible, so private
				// fields are read too.
				Object value = getProperty(o, field.getName());
				putValueWithType(values, field, value);
			}
			return values;
		} catch (Exception e) {
			// Any reflection error drops the partly filled values, and the method returns null.
			L.d(TAG, "getValues-->" + e.getClass().getName());
		}
		return null;

	}

	@SuppressWarnings("unchecked")
	public static <T> T cursorToObj(Cursor cursor, Class<T> clazz) {
		T t = null;
		try {
			// The result of moveToFirst is not checked; on an empty cursor the first column read
			// throws, which is caught here and leaves t null.
			cursor.moveToFirst();
			t = setValues(cursor, clazz);
		} catch (Exception e) {
			L.d(TAG, "cursorToObj-->" + e.getClass().getName());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return t;

	}

	public static <T> ArrayList<T> cursorToList(Cursor cursor, Class<T> clazz) {
		try {
			ArrayList<T> list = new ArrayList<T>();
			// Iteration starts from the cursor's current position, so the cursor must not have
			// been moved yet.
			while (cursor.moveToNext()) {
				T t = setValues(cursor, clazz);
				list.add(t);
			}
			return list;
		} catch (Exception e) {
			L.d(TAG, "cursorToList-->" + e.getClass().getName());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;

	}

	private static <T> T setValues(Cursor cursor, Class<T> clazz) throws Exception {
		// newInstance needs a reachable no-argument constructor; otherwise the exception goes up
		// to the calling cursorTo method, which returns null.
		T t = clazz.newInstance();
		Field[] fields = FieldUtils.getFields(clazz);
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			if (FieldUtils.isIgnore(field)) {
				continue;
			}
			setValueWithType(cursor, field, t);
		}
		return t;
	}

	/**
	 * 对属性赋值
	 *
	 * @param o 要赋值的类
	 * @param name 属性名
	 * @param value 属性的值
	 * @throws Exception
	 */
	private static void setProperty(Object o, String name, Object value) throws Exception {
		Field field = o.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(o, value);
	}

	private static Object getProperty(Object o, String name) throws Exception {
		Field field = o.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(o);
	}

	private static void putValueWithType(ContentValues map, Field field, Object value) {

		// how to instanceof pieces String Integer Float Short Double Long
		if (value instanceof String) {
			map.put(field.getName(), value.toString());
		} else if (value instanceof Integer) {
			map.put(field.getName(), Integer.parseInt(value.toString()));
		} else if (value instanceof Float) {
			map.put(field.getName(), Float.parseFloat(value.toString()));
		} else if (value instanceof Short) {
			map.put(field.getName(), Short.parseShort(value.toString()));
		} else if (value instanceof Long) {
			map.put(field.getName(), Long.parseLong(value.toString()));
		} else if (value instanceof Double) {
			map.put(field.getName(), Double.parseDouble(value.toString()));
		} else if (value == null) {
			map.putNull(field.getName());
		}

	}

	/**
	 * 设置返回类的各个字段值，如果成功，将调用setProperty(o, field.getName(), value);
	 *
	 * @param cursor
	 * @param field
	 * @param o 返回的类
	 * @throws Exception
	 */
	private static void setValueWithType(Cursor cursor, Field field, Object o) throws Exception {

		int index = cursor.getColumnIndex(field.getName());
		// Only String and the primitive types int, float, short, long and double are filled; a
		// field of a boxed or any other type keeps the value set by the constructor. A column
		// missing from the cursor gives index -1 and is logged and skipped, so the read does not
		// fail.
		if (index > -1) {
			if (field.getType().equals(String.class)) {
				setProperty(o, field.getName(), cursor.getString(index));
			} else if (field.getType().equals(int.class)) {
				setProperty(o, field.getName(), cursor.getInt(index));
			} else if (field.getType().equals(float.class)) {
				setProperty(o, field.getName(), cursor.getFloat(index));
			} else if (field.getType().equals(short.class)) {
				setProperty(o, field.getName(), cursor.getShort(index));
			} else if (field.getType().equals(long.class)) {
				setProperty(o, field.getName(), cursor.getLong(index));
			} else if (field.getType().equals(double.class)) {
				setProperty(o, field.getName(), cursor.getDouble(index));
			}
		} else {
			L.d(TAG, o.getClass().getSimpleName() + "实体对应的数据库表中没有<" + field.getName() + ">字段");
		}
	}
}
