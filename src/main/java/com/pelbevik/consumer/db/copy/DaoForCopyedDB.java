/*
 * Runs insert, delete, update, query, paging and count calls on an SQLiteDatabase passed in by the
 * caller, mapping entity objects to rows by reflection. Each call gets its table from
 * ClassUtils.getTableName and converts values with TransUtils.getValues, cursorToList or
 * cursorToObj. Conditions come as parallel arrays of column names and values, which are built into
 * equality tests joined with and, with the values bound in order. Every public method catches its
 * own exceptions, logs the error's class name and returns false, null or 0 instead of throwing.
 */
package com.pelbevik.consumer.db.copy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbevik.consumer.db.utils.ClassUtils;
import com.pelbevik.consumer.db.utils.TransUtils;
import com.pelbevik.consumer.utils.L;

import java.util.ArrayList;

public class DaoForCopyedDB {

	private final String TAG = this.getClass().getSimpleName();

	private SQLiteDatabase db;

	/**
	 * The handle is kept as given and shared by every call; this class closes it only in close.
	 */
	public DaoForCopyedDB(SQLiteDatabase db) {
		this.db = db;
	}

	public void addOne(Object o) {
		try {
			String tableName = ClassUtils.getTableName(o.getClass());
			// insert returns the new row id, or -1 when SQLite rejects the row; the id is only
			// logged, so the caller is not told about a failed insert.
			long row = db.insert(tableName, null, TransUtils.getValues(o));
			L.d(TAG, "***add row--->" + row);
		} catch (Exception e) {
			L.e(TAG, "***add--->" + e.getClass().getName());
			e.printStackTrace();
		}
	}

	public void AddList(ArrayList<? extends Object> list) {
		try {
			// addOne catches its own exceptions, so a bad element is logged and the remaining
			// elements are still inserted; only an error from iterating the list itself, such as a
			// null list, reaches the catch below.
			for (Object o : list) {
				addOne(o);
			}
		} catch (Exception e) {
			L.e(TAG, "***AddList--->" + e.getClass().getName());
			e.printStackTrace();
		}
	}

	public boolean delete(Class<?> clazz, String fileds[], String args[]) {
		boolean flag = false;
		try {
			StringBuffer sb = new StringBuffer();
			// With no column names no condition is built and the values are dropped, so no
			// arguments are bound. Otherwise {"id","name"} with args {"3","bob"} gives id=? and
			// name=? bound to 3 and bob; args needs one value per name, in the same order.
			if (fileds == null) {
				args = null;
			} else {
				for (int i = 0; i < fileds.length; i++) {
					if (i == fileds.length - 1) {
						sb.append(fileds[i]).append("=?");
					} else {
						sb.append(fileds[i]).append("=? and ");
					}
				}
			}
			String tableName = ClassUtils.getTableName(clazz);
			int row = db.delete(tableName, sb.toString(), args);
			L.d(TAG, "***delete row--->" + row);
			// True only if at least one row was removed; no matching row and an exception both
			// give false.
			if (row > 0) {
				flag = true;
			}
		} catch (Exception e) {
			L.e(TAG, "***delete--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return flag;
	}

	public boolean update(Object o, String fileds[], String args[]) {
		boolean flag = false;
		try {
			StringBuffer sb = new StringBuffer();
			if (fileds == null) {
				args = null;
			} else {
				for (int i = 0; i < fileds.length; i++) {
					if (i == fileds.length - 1) {
						sb.append(fileds[i]).append("=?");
					} else {
						sb.append(fileds[i]).append("=? and ");
					}
				}
			}

			String tableName = ClassUtils.getTableName(o.getClass());
			// Every non-ignored field of o is written, so a field left at null or 0 also
			// overwrites the stored column.
			int row = db.update(tableName, TransUtils.getValues(o), sb.toString(), args);
			L.d(TAG, "***upDate row--->" + row);
			if (row > 0) {
				flag = true;
			}

		} catch (Exception e) {
			L.e(TAG, "***upDate--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return flag;
	}

	public <T> ArrayList<T> query(Class<?> clazz, String fileds[], String args[], String orderBy) {
		try {
			StringBuffer sb = new StringBuffer();
			if (fileds == null) {
				args = null;
			} else {
				for (int i = 0; i < fileds.length; i++) {
					if (i == fileds.length - 1) {
						sb.append(fileds[i]).append("=?");
					} else {
						sb.append(fileds[i]).append("=? and ");
					}
				}
			}
			String tableName = ClassUtils.getTableName(clazz);
			Cursor cursor = db.query(tableName, null, sb.toString(), args, null, null, orderBy);
			// cursorToList iterates and closes the cursor, and its null result on a mapping error
			// is returned to the caller unchanged.
			ArrayList<T> list = (ArrayList<T>) TransUtils.cursorToList(cursor, (Class<T>) clazz);
			return list;
		} catch (Exception e) {
			L.e(TAG, "***query--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return null;
	}

	public <T> T queryOne(Class<?> clazz, String fileds[], String args[], String orderBy) {
		try {
			StringBuffer sb = new StringBuffer();
			if (fileds == null) {
				args = null;
			} else {
				for (int i = 0; i < fileds.length; i++) {
					if (i == fileds.length - 1) {
						sb.append(fileds[i]).append("=?");
					} else {
						sb.append(fileds[i]).append("=? and ");
					}
				}
			}
			String tableName = ClassUtils.getTableName(clazz);
			Cursor cursor = db.query(tableName, null, sb.toString(), args, null, null, orderBy);
			// cursorToObj reads only the first row and closes the cursor; it returns null when it
			// cannot build the object.
			T t = (T) TransUtils.cursorToObj(cursor, (Class<T>) clazz);
			return t;
		} catch (Exception e) {
			L.e(TAG, "***queryOne--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return null;
	}

	public <T> ArrayList<T> pageQuery(Class<?> clazz, String fileds[], String args[], String ors, int curPage,
                                      int pageSize) {

		try {
			StringBuffer sb = new StringBuffer();
			if (fileds == null) {
				args = null;
			} else {
				for (int i = 0; i < fileds.length; i++) {
					if (i == fileds.length - 1) {
						sb.append(fileds[i]).append("=?");
					} else {
						sb.append(fileds[i]).append("=? and ");
					}
				}
			}

			String tableName = ClassUtils.getTableName(clazz);
			// curPage counts from 1: curPage 3 with pageSize 10 gives limit 20,10, which skips 20
			// rows and returns the next 10. The text is appended to ors, so it lands in the
			// order-by part of the statement.
			String limit = " limit " + (curPage - 1) * pageSize + "," + pageSize;
			Cursor cursor = db.query(tableName, null, sb.toString(), args, null, null, ors + limit);
			ArrayList<T> list = (ArrayList<T>) TransUtils.cursorToList(cursor, (Class<T>) clazz);
			return list;
		} catch (Exception e) {
			L.e(TAG, "***pageQuery--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> pageQuery(Class<?> clazz, String selection, String ors, int curPage, int pageSize) {
		ArrayList<T> list = null;
		try {
			String tableName = ClassUtils.getTableName(clazz);
			String limit = " limit " + (curPage - 1) * pageSize + "," + pageSize;
			// The selection is used exactly as written, with no bound arguments, so any values
			// must already be inside the string.
			Cursor cursor = db.query(tableName, null, selection, null, null, null, ors + limit);
			list = (ArrayList<T>) TransUtils.cursorToList(cursor, (Class<T>) clazz);

		} catch (Exception e) {
			L.e(TAG, "***pageQuery--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return list;
	}

	public int getCount(Class<?> clazz, String fileds[], String args[]) {
		try {
			StringBuffer sb = new StringBuffer();
			if (fileds == null) {
				args = null;
			} else {
				for (int i = 0; i < fileds.length; i++) {
					if (i == fileds.length - 1) {
						sb.append(fileds[i]).append("=?");
					} else {
						sb.append(fileds[i]).append("=? and ");
					}
				}
			}
			String tableName = ClassUtils.getTableName(clazz);
			// The count is aliased countNum so it can be looked up by name, then read as text and
			// parsed; an empty cursor leaves the result at 0.
			Cursor cursor = db.query(tableName, new String[]{" count(*) as countNum "}, sb.toString(), args, null,
					null, null);
			int count = 0;
			if (cursor.moveToNext()) {
				count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("countNum")));
			}
			cursor.close();
			return count;
		} catch (Exception e) {
			L.e(TAG, "***getCount--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return 0;
	}

	public void close() {
		// A null or already closed handle is skipped; after closing, the other methods fail inside
		// their try blocks and return their failure values.
		if ((db != null) && db.isOpen()) {
			db.close();
			L.d(TAG, "***close db" + TAG);
		}
	}

}
