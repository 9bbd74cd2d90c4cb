/*
 * Maps plain objects to SQLite tables. A static cache hands out one Dao per database key, and each
 * Dao holds one open SQLiteDatabase plus its own cache of table names known to exist. Writes go
 * through addOne, which first creates the table from the class's fields if isTableExist reports it
 * missing. Deletes, updates and queries check the table first and do nothing when it is absent;
 * queries then return null. Key arrays become an and-joined list of column=? terms bound to the
 * value arrays in order, while the BySql variants pass caller text straight in as the where
 * clause.
 */
package com.pelbevik.consumer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelbevik.consumer.db.utils.ClassUtils;
import com.pelbevik.consumer.db.utils.FieldUtils;
import com.pelbevik.consumer.db.utils.TransUtils;
import com.pelbevik.consumer.utils.L;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One Dao per database file. Tables are created from class fields on first insert, and every
 * failure is only logged.
 */
public class Dao {
	//日志
	private static final String TAG = Dao.class.getSimpleName();
	//用于保存所有产生的Dao
	private static HashMap<String, Dao> daoMap = new HashMap<String, Dao>();
	// 用于缓存已经存在的表名
	private HashMap<String, Boolean> existMap = new HashMap<String, Boolean>();
	// 数据库相关数据
	private SQLiteDatabase db;

	// 提供唯一构造函数
	private Dao(DBConifg config) {
		// The database is opened once here and kept for the life of the Dao, so every caller given
		// this instance shares one SQLiteDatabase.
		db = openOrCreateDatabase(config);
	}

	// 提供获取Dao的方法
	private static synchronized Dao getInstance(DBConifg config) {
		// The key is the directory and name, or the name alone for the default location.
		String key = TextUtils.isEmpty(config.dataBaseDir) ? config.dataBaseName
				: new File(config.dataBaseDir, config.dataBaseName).getPath();
		// The method is synchronized on the class, so two threads asking for the same key cannot
		// both construct a Dao. Example: dir "data" with name "a.db" gives key "data/a.db"; with
		// no dir the key is just "a.db".
		Dao dao = daoMap.get(key);
		if (dao == null) {
			// Only the first request for a key constructs and opens; later requests get the cached
			// instance, even if their context differs.
			dao = new Dao(config);
			daoMap.put(key, dao);
		}
		return dao;
	}

	// 打开/创建数据库
	private SQLiteDatabase openOrCreateDatabase(DBConifg config) {
		SQLiteDatabase db = null;
		// 如果提供了数据库路径,则存到制定目录下,否则在默认目录下
		String dataBaseDir = config.dataBaseDir;
		// A non-empty directory is opened by File path; otherwise the Context's own database
		// directory is used, so context must be non-null in that branch.
		if (!TextUtils.isEmpty(dataBaseDir)) {
			File dir = new File(dataBaseDir);
			if (!dir.exists()) {
				// mkdirs also creates missing parent directories, so nested paths work.
				dir.mkdirs();
			}

			File DB_File = new File(dataBaseDir, config.dataBaseName);
			db = SQLiteDatabase.openOrCreateDatabase(DB_File, null);
		} else {
			// MODE_PRIVATE makes the file accessible only to the calling app.
			db = config.context.openOrCreateDatabase(config.dataBaseName,
					Context.MODE_PRIVATE, null);
		}
		return db;
	}

	/**
	 * 对外提供创建Dao对象的方法
	 * 
	 * @param context
	 *            上下文,需要用于创建数据库
	 * @param dataBaseName
	 *            数据库名称
	 * @param dataBaseDir
	 *            数据库所在路径/目录,以便分类数据库文件
	 * @return
	 */
	public static Dao create(Context context, String dataBaseName,
			String dataBaseDir) {
		DBConifg config = new DBConifg();
		// 上下文
		config.context = context;
		config.dataBaseName = dataBaseName;
		// A null or empty name falls back to the package name with dots replaced. For example,
		// package a.b.c gives a_b_c.db.
		if (TextUtils.isEmpty(config.dataBaseName)) {
			String packAge = context.getPackageName();
			packAge = packAge.replace(".", "_");
			config.dataBaseName = packAge + ".db";
		}
		config.dataBaseDir = dataBaseDir;
		Dao dao = getInstance(config);
		return dao;
	}

	/**
	 * 对外提供创建Dao对象的方法
	 * 
	 * @param context
	 *            上下文,需要用于创建数据库
	 * @param dataBaseName
	 *            数据库名称
	 * @return
	 */
	public static Dao create(Context context, String dataBaseName) {
		// Passes a null dir, so the database lives in the context's default directory.
		return create(context, dataBaseName, null);
	}

	/**
	 * 对外提供创建Dao对象的方法
	 * 
	 * @param config
	 *            配置信息:数据库创建所需传参
	 * @return
	 */
	public static Dao create(DBConifg config) {
		// Unlike the other overloads, this one fills in no default name, so config.dataBaseName
		// must already be set; context is needed only when dataBaseDir is empty.
		return getInstance(config);
	}

	/**
	 * 对外提供创建Dao对象的方法,将使用默认配置
	 * 
	 * @param ctx
	 *            上下文,需要用于创建数据库
	 * @return
	 */
	public static Dao create(Context ctx) {
		// Name and dir are both null, giving the package-derived name in the default directory.
		return create(ctx, null, null);
	}

	/**
	 * 添加一条内容
	 * 
	 * @param obj
	 */
	public void addOne(Object obj) {
		Class<?> c = obj.getClass();
		try {
			String tableName = ClassUtils.getTableName(c);
			// The table is created lazily on the first insert of each class, and its name is
			// cached, so later inserts skip the schema query.
			if (!isTableExist(tableName)) {
				createTable(db, c);
			}
			// SQLiteDatabase.insert returns the new row id, or -1 on failure without throwing, so
			// a failed insert shows up only as -1 in row, not in the catch block.
			long row = db.insert(tableName, null, TransUtils.getValues(obj));
			L.d(TAG, c.getSimpleName() + "***" + "addOne--->" + row);
		} catch (Exception e) {
			L.e(TAG, c.getSimpleName() + "***" + "addOne--->"
					+ e.getClass().getName());
			e.printStackTrace();
		}
	}

	/**
	 * 添加内容集合
	 * 
	 * @param list
	 */
	public void addList(ArrayList<? extends Object> list) {
		long t = System.currentTimeMillis();
		// Each object is inserted by its own addOne call, so a failing object is caught there and
		// the rest are still inserted; t times the whole loop.
		for (Object object : list) {
			addOne(object);
		}
		L.d(TAG,
				list.size() + "数据插入耗时:"
						+ (System.currentTimeMillis() - t));
	}

	/**
	 * 根据所给条件删除
	 * 
	 * @param whereKey
	 *            条件key集合
	 * @param whereValue
	 *            条件value集合
	 */
	public void delete(Class<?> c, String[] whereKey, String[] whereValue) {
		try {
			String tableName = ClassUtils.getTableName(c);
			// Delete never creates the table; for a missing table nothing runs.
			if (isTableExist(tableName)) {
				StringBuffer sb = new StringBuffer();
				if (whereKey == null) {
					// With no keys the values are dropped too, since an empty where clause has no
					// ? to bind them to.
					whereValue = null;
				} else {
					// Keys {"name","age"} build "name=? and age=?"; whereValue[0] binds to name
					// and whereValue[1] to age, so both arrays must match in length and order.
					for (int i = 0; i < whereKey.length; i++) {
						if (i == whereKey.length - 1) {
							sb.append(whereKey[i] + "=?");
						} else {
							sb.append(whereKey[i] + "=? and ");
						}
					}
				}

				// SQLiteDatabase treats an empty where clause as no WHERE at all, so a null or
				// empty whereKey deletes every row; row is the count of deleted rows.
				long row = db.delete(tableName, sb.toString(), whereValue);
				L.d(TAG, c.getSimpleName() + "***" + "delete--->" + row);
			}
		} catch (Exception e) {
			L.e(TAG,
					c.getSimpleName() + "***" + "delete--->"
							+ e.getClass().getName());
			e.printStackTrace();
		}
	}

	/**
	 * 根据所给语句条件删除
	 * 
	 * @param whereSql
	 *            "where"之后的语句
	 */
	public void deleteBySql(Class<?> c, String whereSql) {
		try {
			String tableName = ClassUtils.getTableName(c);
			if (isTableExist(tableName)) {
				// whereSql is the text after WHERE with no bound arguments, so any values must
				// already be written into it.
				long row = db.delete(tableName, whereSql, null);
				L.d(TAG, c.getSimpleName() + "***" + "deleteBySql--->" + row);
			}
		} catch (Exception e) {
			L.e(TAG,
					c.getSimpleName() + "***" + "deleteBySql--->"
							+ e.getClass().getName());
			e.printStackTrace();
		}
	}

	/**
	 * 根据所给条件更新
	 * 
	 * @param obje
	 *            对象
	 * @param whereKey
	 *            根据来更新 条件key集合
	 * @param whereValue
	 *            条件value集合
	 */
	public void update(Object obje, String[] whereKey, String[] whereValue) {
		Class<?> c = obje.getClass();
		try {
			String tableName = ClassUtils.getTableName(c);
			if (isTableExist(tableName)) {
				StringBuffer sb = new StringBuffer();
				if (whereKey == null) {
					whereValue = null;
				} else {
					for (int i = 0; i < whereKey.length; i++) {
						if (i == whereKey.length - 1) {
							sb.append(whereKey[i] + "=?");
						} else {
							sb.append(whereKey[i] + "=? and ");
						}
					}
				}
				// The object's values are written to every matching row; with an empty where
				// clause that means every row of the table.
				int row = db.update(tableName, TransUtils.getValues(obje),
						sb.toString(), whereValue);
				L.d(TAG, c.getSimpleName() + "***" + "update--->" + row);
			}
		} catch (Exception e) {
			L.e(TAG, c.getSimpleName() + "***" + "update--->"
					+ e.getClass().getName());
			e.printStackTrace();
		}
	}

	/**
	 * 根据所给语句条件更新
	 * 
	 * @param obje
	 *            对象
	 * @param whereSql
	 *            "where"之后的语句
	 */
	public void updateBySql(Object obje, String whereSql) {
		Class<?> c = obje.getClass();
		try {
			String tableName = ClassUtils.getTableName(c);
			if (isTableExist(tableName)) {
				// Same as update, except that the caller's text is the whole where clause.
				long row = db.update(tableName, TransUtils.getValues(obje),
						whereSql, null);
				L.d(TAG, c.getSimpleName() + "***" + "updateBySql--->" + row);
			}
		} catch (Exception e) {
			L.e(TAG,
					c.getSimpleName() + "***" + "updateBySql--->"
							+ e.getClass().getName());
			e.printStackTrace();
		}
	}

	/**
	 * 根据所给条件查询,范围大于一时使用导集合
	 * 
	 * @param whereKey
	 *            条件key集合
	 * @param whereValue
	 *            条件value集合
	 * @return 对象集合
	 */
	public <T> ArrayList<T> query(Class<?> c, String[] whereKey,
			String[] whereValue, String groupBy, String orderBy) {
		// Stays null when the table is missing or an exception is caught, which callers must tell
		// apart from an empty list.
		ArrayList<T> list = null;
		try {
			String tableName = ClassUtils.getTableName(c);
			if (isTableExist(tableName)) {
				StringBuffer sb = new StringBuffer();
				if (whereKey == null) {
					whereValue = null;
				} else {
					for (int i = 0; i < whereKey.length; i++) {
						if (i == whereKey.length - 1) {
							sb.append(whereKey[i] + "=?");
						} else {
							sb.append(whereKey[i] + "=? and ");
						}
					}
				}
				// A null column list selects all columns, and having is always null.
				Cursor cursor = db.query(tableName, null, sb.toString(),
						whereValue, groupBy, null, orderBy);
				// The cast is unchecked: T is whatever the caller expects, and nothing here ties
				// it to c.
				list = (ArrayList<T>) TransUtils.cursorToList(cursor, c);
			}
		} catch (Exception e) {
			L.e(TAG, c.getSimpleName() + "***" + "query--->"
					+ e.getClass().getName());
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据所给条件查询,范围大于一时使用导集合
	 * 
	 * @param whereKey
	 *            条件key集合
	 * @param whereValue
	 *            条件value集合
	 * @return 对象集合
	 */
	public <T> ArrayList<T> query(Class<?> c, String[] whereKey,
			String[] whereValue, String orderBy) {
		// No grouping.
		return query(c, whereKey, whereValue, null, orderBy);

	}

	/**
	 * 根据所给条件查询,范围大于一时使用导集合
	 * 
	 * @param c
	 *            Class类
	 * @param whereKey
	 *            条件key集合
	 * @param whereValue
	 *            条件value集合
	 * @return
	 */
	public <T> ArrayList<T> query(Class<?> c, String[] whereKey,
			String[] whereValue) {
		// No grouping or ordering.
		return query(c, whereKey, whereValue, null, null);
	}

	/**
	 * 根据所给语句条件,查询
	 * 
	 * @param whereSql
	 *            "where"之后的语句
	 * @return
	 */
	public <T> ArrayList<T> queryBySql(Class<?> c, String whereSql) {
		ArrayList<T> list = null;
		try {
			String tableName = ClassUtils.getTableName(c);
			if (isTableExist(tableName)) {
				// Selects all columns with no grouping or ordering; whereSql goes in as written.
				Cursor cursor = db.query(tableName, null, whereSql, null, null,
						null, null);
				list = (ArrayList<T>) TransUtils.cursorToList(cursor, c);
			}
		} catch (Exception e) {
			L.e(TAG, c.getSimpleName() + "***" + "queryBySql--->"
					+ e.getClass().getName());
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据所给条件查询,范围为一条时使用
	 * 
	 * @param whereKey
	 *            条件key集合
	 * @param whereValue
	 *            条件value集合
	 * @return 对象
	 */
	public <T> T queryOne(Class<?> c, String[] whereKey, String[] whereValue) {
		try {
			String tableName = ClassUtils.getTableName(c);
			if (isTableExist(tableName)) {
				StringBuffer sb = new StringBuffer();
				if (whereKey == null) {
					whereValue = null;
				} else {
					for (int i = 0; i < whereKey.length; i++) {
						if (i == whereKey.length - 1) {
							sb.append(whereKey[i] + "=?");
						} else {
							sb.append(whereKey[i] + "=? and ");
						}
					}
				}

				Cursor cursor = db.query(tableName, null, sb.toString(),
						whereValue, null, null, null);
				// The query sets no ordering or limit, so when several rows match, cursorToObj
				// alone decides which one becomes the result.
				T t = (T) TransUtils.cursorToObj(cursor, c);
				return t;
			}
		} catch (Exception e) {
			L.e(TAG, c.getSimpleName() + "***" + "queryOne--->"
					+ e.getClass().getName());
			e.printStackTrace();
		}
		// Reached when the table is missing or after a caught exception.
		return null;
	}

	/**
	 * 分页查询
	 * 
	 * @param whereKey
	 *            条件key集合
	 * @param whereValue
	 *            条件value集合
	 * @param orderBy
	 *            排序方式,从大到小还是从小到大 desc降序,asc升序
	 * @param index
	 *            请求第几页,不能小于1
	 * @param pageSize
	 *            请求页大小,每页显示个数,不能小于1
	 * @return
	 */
	public <T> ArrayList<T> pageQuery(Class<?> c, String[] whereKey,
			String[] whereValue, String orderBy, int index, int pageSize) {
		ArrayList<T> list = null;
		try {
			String tableName = ClassUtils.getTableName(c);
			if (isTableExist(tableName)) {
				StringBuffer sb = new StringBuffer();
				if (whereKey == null) {
					whereValue = null;
				} else {
					for (int i = 0; i < whereKey.length; i++) {
						if (i == whereKey.length - 1) {
							sb.append(whereKey[i] + "=?");
						} else {
							sb.append(whereKey[i] + "=? and ");
						}
					}
				}
				// Page numbers start at 1. Index 3 with pageSize 10 gives " limit 20,10", skipping
				// 20 rows and returning up to 10; index 1 gives offset 0.
				String limit1 = " limit " + (index - 1) * pageSize + ","
						+ pageSize;
				// This seven-argument query has no separate limit parameter, so the limit text
				// rides on orderBy and ends up after ORDER BY in the generated SQL.
				Cursor cursor = db.query(tableName, null, sb.toString(),
						whereValue, null, null, orderBy + limit1);
				list = (ArrayList<T>) TransUtils.cursorToList(cursor, c);
			}
		} catch (Exception e) {
			L.e(TAG, c.getSimpleName() + "***" + "pageQuery--->"
					+ e.getClass().getName());
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 分页查询
	 * 
	 * @param whereSql
	 *            where之后的语句
	 * @param orderBy
	 *            排序方式,从大到小还是从小到大 desc降序,asc升序
	 * @param index
	 *            请求第几页,不能小于1
	 * @param pageSize
	 *            请求页大小,每页显示个数,不能小于1
	 * @return
	 */
	public <T> ArrayList<T> pageQueryBySql(Class<?> c, String whereSql,
			String orderBy, int index, int pageSize) {
		ArrayList<T> list = null;
		try {
			String tableName = ClassUtils.getTableName(c);
			if (isTableExist(tableName)) {
				// Same offset arithmetic as pageQuery: index 2 with pageSize 5 gives " limit 5,5".
				String limit2 = " limit " + (index - 1) * pageSize + ","
						+ pageSize;
				Cursor cursor = db.query(tableName, null, whereSql, null, null,
						null, orderBy + limit2);
				list = (ArrayList<T>) TransUtils.cursorToList(cursor, c);
			}
		} catch (Exception e) {
			L.e(TAG, c.getSimpleName() + "***" + "pageQueryBySql--->"
					+ e.getClass().getName());
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 判断表是否存在
	 * 
	 * @param tableName
	 *            表名
	 * @return
	 */
	public boolean isTableExist(String tableName) {
		// existMap belongs to this Dao, so it only holds tables of this database. Only existing
		// tables are cached, so a missing one is checked again on each call.
		if (existMap.get(tableName) != null && existMap.get(tableName)) {
			return true;
		}
		Cursor cursor = null;
		try {

			// sqlite_master lists every table in the database, so a count above zero means the
			// table exists; the name is compared exactly as passed, inside single quotes.
			String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='"
					+ tableName + "'";
			cursor = db.rawQuery(sql, null);
			// COUNT(*) yields one row, so moveToNext normally succeeds; the final return false
			// covers a null or empty cursor.
			if (cursor != null && cursor.moveToNext()) {
				int count = cursor.getInt(0);
				// 将表名放入缓存
				if (count > 0) {
					existMap.put(tableName, true);
					return true;
				} else {
					return false;
				}
			}
		} finally {
			// The finally block closes the cursor on every path, including the early returns
			// inside the try.
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 创建表
	 * 
	 * @param db
	 *            数据库
	 * @param c
	 *            表对应类
	 */
	private void createTable(SQLiteDatabase db, Class<?> c) {
		String tableName = ClassUtils.getTableName(c);
		StringBuffer sb = new StringBuffer();
		// IF NOT EXISTS keeps this statement from failing if the table was created after the cache
		// check.
		sb.append(" CREATE TABLE IF NOT EXISTS ");
		sb.append(tableName);
		// Every table gets an autoincrement _id primary key. Its trailing comma means the comma
		// search below always finds one, even when no field maps to a column.
		sb.append(" ( _id INTEGER PRIMARY KEY AUTOINCREMENT,");
		Field[] fields = FieldUtils.getFields(c);
		// Each mapped field appends "name type,"; fields that setFieldSql does not map add
		// nothing.
		for (Field field : fields) {
			setFieldSql(field, sb);
		}
		sb.append(" ) ");
		// SQL语句后面有一","需要去除,不然将执行失败
		int index = sb.lastIndexOf(",");
		// Example: fields name (String) and age (int) build "... AUTOINCREMENT,name
		// varchar(255),age INTEGER, ) "; removing the last comma leaves "age INTEGER  )", which
		// SQLite accepts.
		String newSq = sb.substring(0, index) + sb.substring(index + 1);
		db.execSQL(newSq);
		L.d(TAG, "成功创建表" + tableName + "--->" + newSq);
		// 将表名放入缓存
		existMap.put(tableName, true);
	}

	/**
	 * 添加字段属性语句
	 * 
	 * @param f
	 *            字段
	 * @param sb
	 *            新建表语句
	 */
	public void setFieldSql(Field f, StringBuffer sb) {
		// Only String and the primitives int, float, short, long and double get a column; fields
		// of any other type, boxed types included, are skipped with no message.
		if (!FieldUtils.isIgnore(f)) {
			// 字符串类型
			if (f.getType().equals(String.class)) {
				sb.append(f.getName() + " varchar(255),");
			}
			// int类型
			else if (f.getType().equals(int.class)) {
				// int, short and long all map to INTEGER, SQLite's single integer type.
				sb.append(f.getName() + " INTEGER,");
			}
			// float类型
			else if (f.getType().equals(float.class)) {
				sb.append(f.getName() + " float,");
			}
			// short类型
			else if (f.getType().equals(short.class)) {
				sb.append(f.getName() + " INTEGER,");
			}
			// long类型
			else if (f.getType().equals(long.class)) {
				sb.append(f.getName() + " INTEGER,");
			}
			// double类型
			else if (f.getType().equals(double.class)) {
				sb.append(f.getName() + " double,");
			}
		} else {
			L.d(TAG, "忽略字段" + f.getName());
		}
	}
}
