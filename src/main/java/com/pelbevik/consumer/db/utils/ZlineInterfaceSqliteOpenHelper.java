/*
 * Creates and hands out a single SQLiteOpenHelper for zlineinterface.db, whose onCreate builds the
 * useinterfacetable table that ZlineInterfaceSqlite writes to and reads from.
 */
package com.pelbevik.consumer.db.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ZlineInterfaceSqliteOpenHelper extends SQLiteOpenHelper {
	private static String dbName = "zlineinterface.db";
	private static int VERSION = 1;

	// 创建使用接口的表
	private static String CREAT_TABLE_INTERFACE = " create table if not exists "
			+ "useinterfacetable"
			+ "(_id integer primary key autoincrement,"
			+ "operatingsystem varchar(20)," + "systemversions varchar(20),"
			+ "devicename varchar(20)," + "networktype varchar(20),"
			+ "interfacename varchar(20)," + "requestime varchar(20),"
			+ "usedtime varchar(20)," + "errorcode varchar(20)," + "errormsg varchar(20),"
			+ "mobile varchar(20));";

	/**
	 * Set on the first getInstance call and reused afterwards, so it keeps the context it was
	 * given then.
	 */
	private static ZlineInterfaceSqliteOpenHelper instance;

	public ZlineInterfaceSqliteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// The name, factory and version arguments are ignored; the fixed dbName, no cursor factory
		// and VERSION are always passed.
		super(context, dbName, null, VERSION);
	}

	//单例创建
	public static ZlineInterfaceSqliteOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ZlineInterfaceSqliteOpenHelper(context, dbName,
					null, VERSION);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite does not enforce varchar lengths, so values longer than 20 characters, such as
		// error messages of up to 200, are stored whole.
		db.execSQL(CREAT_TABLE_INTERFACE);
	}

	/**
	 * Does nothing, so raising VERSION leaves the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
