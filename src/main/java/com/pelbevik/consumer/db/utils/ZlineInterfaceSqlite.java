/*
 * Records API-call statistics in a local SQLite table and later reads or removes them. Each data
 * method opens the database itself through the shared open helper and keeps the handle in mydb, so
 * callers need no separate open call; closeDatabase closes whichever handle was opened last. Rows
 * are written by insertUseInterfaceInfo as ten text values and read back as
 * TerminalInterfaceCensus objects by queryUseInterfaceList. They are deleted either for a whole
 * table or by the _id values of the entries in Global.interfaceDatasToLoad, and that list is then
 * emptied.
 */
package com.pelbevik.consumer.db.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.entity.TerminalInterfaceCensus;
import com.pelbevik.consumer.utils.Assert;

import java.util.ArrayList;
import java.util.List;

public class ZlineInterfaceSqlite {

	/**
	 * Process-wide helper returned by getInstance, so every instance of this class shares the same
	 * one.
	 */
	private ZlineInterfaceSqliteOpenHelper msqlhelper;
	/**
	 * Handle from the latest open call; each data method replaces it before use, and closeDatabase
	 * closes it.
	 */
	private SQLiteDatabase mydb;

	public ZlineInterfaceSqlite(Context context) {
		msqlhelper = ZlineInterfaceSqliteOpenHelper.getInstance(context);
	}

	/**
	 * 获取可写的数据库
	 */
	public void getWriteDatabase() {
		if (msqlhelper != null) {
			mydb = msqlhelper.getWritableDatabase();
		}
	}

	/**
	 * 获取可读的数据库
	 */
	public void getReadableDatabase() {
		if (msqlhelper != null) {
			mydb = msqlhelper.getReadableDatabase();
		}
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		if (mydb != null) {
			mydb.close();
		}
	}

	/**
	 * 将使用接口的信息插入sqlite数据库
	 * 
	 * 
	 * @param tablename
	 * @param useInterface
	 */
	public void insertUseInterfaceInfo(final String tablename,
			TerminalInterfaceCensus useInterface) {
		getWriteDatabase();
		// Only when Assert.stringAssert accepts the message, a message longer than 200 characters
		// is cut on the passed object itself; a 250-character message keeps its first 200.
		if (useInterface != null
				&& Assert.stringAssert(useInterface.getErrorMsg(), null)) {
			if (useInterface.getErrorMsg().length() > 200) {
				String errorMsg = useInterface.getErrorMsg().substring(0, 200);
				useInterface.setErrorMsg(errorMsg);
			}
		}
		// The ten placeholders take the values in the listed column order. The table name cannot
		// be bound, so it is joined into the text, and _id is left for SQLite to assign.
		String sql = "insert into " + tablename
				+ "(operatingsystem,systemversions,devicename,networktype,interfacename,"
				+ "requestime,usedtime,errorcode,errormsg,mobile) values(?,?,?,?,?,?,?,?,?,?)";
		// 值以文本形式绑定，与原先拼接进SQL的字符串一致
		mydb.execSQL(sql, new Object[] {
				String.valueOf(useInterface.getOperatingSystem()),
				String.valueOf(useInterface.getSystemVersions()),
				String.valueOf(useInterface.getDeviceName()),
				String.valueOf(useInterface.getNetworkType()),
				String.valueOf(useInterface.getInterfaceName()),
				String.valueOf(useInterface.getRequestTime()),
				String.valueOf(useInterface.getUsedTime()),
				String.valueOf(useInterface.getErrorCode()),
				String.valueOf(useInterface.getErrorMsg()),
				String.valueOf(useInterface.getMobile()) });
	}

	/**
	 * 获取某一个表里的数据数量
	 * 
	 * @param tablename
	 * @return
	 */
	public int getCount(String tablename) {
		getReadableDatabase();
		int count = 0;
		String selectsql = "select count(*),*from " + tablename;
		Cursor cursor = mydb.rawQuery(selectsql, null);
		cursor.moveToFirst();
		// The count is the first column of the first result row.
		count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * 查询数据库中使用接口的信息
	 * 
	 * @param tablename
	 */
	public List<TerminalInterfaceCensus> queryUseInterfaceList(
			final String tablename) {
		getReadableDatabase();
		List<TerminalInterfaceCensus> interfaceCensus = new ArrayList<TerminalInterfaceCensus>();
		String selectsql = "select * from " + tablename;
		Cursor cursor = mydb.rawQuery(selectsql, null);

		while (cursor.moveToNext()) {
			TerminalInterfaceCensus useInterface = new TerminalInterfaceCensus();
			useInterface
					.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
			useInterface.setOperatingSystem(cursor.getString(cursor
					.getColumnIndex("operatingsystem")));
			useInterface.setSystemVersions(cursor.getString(cursor
					.getColumnIndex("systemversions")));
			useInterface.setDeviceName(cursor.getString(cursor
					.getColumnIndex("devicename")));
			useInterface.setNetworkType(cursor.getString(cursor
					.getColumnIndex("networktype")));
			useInterface.setInterfaceName(cursor.getString(cursor
					.getColumnIndex("interfacename")));
			useInterface.setRequestTime(cursor.getString(cursor
					.getColumnIndex("requestime")));
			// usedtime and errorcode are read as ints even though the table declares them as text;
			// SQLite converts the stored value.
			useInterface.setUsedTime(cursor.getInt(cursor
					.getColumnIndex("usedtime")));
			useInterface.setErrorMsg(cursor.getString(cursor
					.getColumnIndex("errormsg")));
			useInterface.setErrorCode(cursor.getInt(cursor
					.getColumnIndex("errorcode")));
			useInterface.setMobile(cursor.getString(cursor
					.getColumnIndex("mobile")));
			interfaceCensus.add(useInterface);
		}
		cursor.close();
		return interfaceCensus;
	}

	/**
	 * 删除表中的全部数据
	 * 
	 * @param tablename
	 * @return 空列表
	 */
	public List<TerminalInterfaceCensus> deleteUseInterfaceByDateList(
			final String tablename) {
		getReadableDatabase();
		// The method always returns this new empty list; it never reads the table contents.
		List<TerminalInterfaceCensus> featureList = new ArrayList<TerminalInterfaceCensus>();
		String selectsql = "delete from " + tablename;
		Cursor cursor = mydb.rawQuery(selectsql, null);
		// 游标移动时才执行删除语句
		cursor.moveToNext();
		cursor.close();
		return featureList;
	}

	/**
	 * 删除数据库中与待上传列表对应的接口信息，并清空该列表
	 */
	public void deleteInterfaceInfos() {
		// Runs only when Assert.listAssert accepts the pending list; otherwise the database is not
		// opened and the list is left unchanged.
		if (Assert.listAssert(Global.interfaceDatasToLoad)) {
			getWriteDatabase();
			// Builds the id list: ids 3, 5 and 9 give "( 3,5,9,", then the last comma is dropped
			// and the list is closed as "( 3,5,9 )".
			String sqlParam = "( ";
			for (TerminalInterfaceCensus interfaceCensus : Global.interfaceDatasToLoad) {
				sqlParam += interfaceCensus.get_id() + ",";
			}
			sqlParam = sqlParam.substring(0, sqlParam.length() - 1);
			sqlParam = sqlParam + " )";
			// Always targets useinterfacetable, whatever table name the other methods were given.
			String sql = "delete from useinterfacetable where _id in " + sqlParam;
			mydb.execSQL(sql);
			// Empties the shared list after its rows are deleted, so the next call starts from
			// newly added entries.
			Global.interfaceDatasToLoad.clear();
		}
	}
}
