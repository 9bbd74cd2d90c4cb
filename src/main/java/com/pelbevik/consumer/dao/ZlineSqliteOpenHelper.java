/*
 * Defines the local SQLite schema for the cart, shops, delivery methods, order extras, user
 * addresses and location searches. One shared helper instance comes from getInstance, and onCreate
 * creates every table the first time the database file is opened.
 */
package com.pelbevik.consumer.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ZlineSqliteOpenHelper extends SQLiteOpenHelper {
	private static String dbName = "zline.db";
	private static int VERSION = 1;

	// 购物车商品数量表
	private static String CREAT_TABLE_ORDER = "create table if not exists order_table"
			+ "(_id integer primary key autoincrement," + "userphone varchar(20),"
			+ "shopid integer," + "productid integer," + "productattrid integer,"
			+ "number integer," + "selected integer," + "inside integer);";
	// 购物车商品信息表
	private static String CREAT_TABLE_PRODUCT = "create table if not exists product_table"
			+ "(_id integer primary key autoincrement," + "productattrid integer,"
			+ "productid integer," + "price float," + "flaver varchar(50),"
			+ "style varchar(50)," + "imgurl varchar(255)," + "shopid integer,"
			+ "productname varchar(100)," + "packcost float," + "productdesc varchar(255));";
	// 商家表
	private static String CREAT_TABLE_SHOP = "create table if not exists shop_table"
			+ "(_id integer primary key autoincrement," + "shopid integer,"
			+ "shopname varchar(100)," + "freepost float," + "cutpost float,"
			+ "pointx double," + "pointy double," + "isinbusiness integer);";
	// 商家配送方式表
	private static String CREAT_TABLE_DELIVERY = "create table if not exists delivery_table"
			+ "(_id integer primary key autoincrement," + "shopid integer,"
			+ "beginmoney float," + "methodtype integer," + "deliveryfee float,"
			+ "deliveryphone varchar(20)," + "deliverymethodid integer);";
	// 订单参考信息表(送达时间、代金券、留言)
	private static String CREAT_TABLE_ORDER_REFER = "create table if not exists order_refer_table"
			+ "(_id integer primary key autoincrement," + "userphone varchar(20),"
			+ "shopid integer," + "translatetime varchar(50)," + "vouchercode varchar(50),"
			+ "voucherprice float," + "message varchar(255));";
	// 用户收货地址表
	private static String CREAT_TABLE_USER_ADDRESS = "create table if not exists user_address_table"
			+ "(id integer primary key autoincrement," + "userphone varchar(20),"
			+ "firstaddress varchar(255)," + "secondaddress varchar(255)," + "userx double,"
			+ "usery double," + "receivephone varchar(20)," + "receivename varchar(50),"
			+ "city varchar(20)," + "cityid integer," + "areaid integer);";
	// 定位搜索记录表, keyname须为第一列
	private static String CREAT_TABLE_SEARCH_POI = "create table if not exists search_poi_table"
			+ "(keyname varchar(100));";

	private static ZlineSqliteOpenHelper instance;

	public ZlineSqliteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// Always passes the class's own dbName and VERSION to the superclass, so every helper
		// opens zline.db at version 1 whatever name or version the caller passes.
		super(context, dbName, null, VERSION);
	}

	//单例创建
	public static ZlineSqliteOpenHelper getInstance(Context context) {
		// The helper is created on first use, and the first caller's context is the one handed to
		// it.
		if (instance == null) {
			instance = new ZlineSqliteOpenHelper(context, dbName, null, VERSION);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate only when the database file does not yet exist. The "if
		// not exists" clauses leave any table already present unchanged.
		db.execSQL(CREAT_TABLE_ORDER);
		db.execSQL(CREAT_TABLE_PRODUCT);
		db.execSQL(CREAT_TABLE_SHOP);
		db.execSQL(CREAT_TABLE_DELIVERY);
		db.execSQL(CREAT_TABLE_ORDER_REFER);
		db.execSQL(CREAT_TABLE_USER_ADDRESS);
		db.execSQL(CREAT_TABLE_SEARCH_POI);
	}

	/**
	 * SQLiteOpenHelper calls this only when VERSION is raised above the version stored in the
	 * file. Changes to the table strings above reach existing databases only through this method.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
