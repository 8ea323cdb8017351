/*
 * Stores favorite paths, each with a memo, in one SQLite table that is created on first open and
 * dropped and rebuilt when the schema version rises. Public methods wrap private insert, update,
 * delete and query helpers, and each helper opens the writable database. Both list readers run the
 * same unfiltered query, newest id first, and differ only in the column they read. So entries at
 * the same index in the two lists come from the same row, provided nothing writes between the two
 * calls.
 */
package com.sydenex.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

class FavoriteOperation extends SQLiteOpenHelper {

	private final static int DB_VERSION = 1;
	private final static String DB_NAME = "uctfmdb.db";
	private final static String TB_NAME = "favorite";
	
	public FavoriteOperation(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE ").append(TB_NAME).append(" (");
		// AUTOINCREMENT keeps ids rising, so sorting by id descending puts the most recently added
		// favorite first.
		sql.append("id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sql.append("path TEXT NOT NULL,");
		sql.append("memo TEXT NOT NULL").append(")");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		StringBuffer sql = new StringBuffer();
		// An upgrade discards every stored favorite before the table is recreated.
		sql.append("DROP TABLE IF EXISTS ").append(TB_NAME);
		db.execSQL(sql.toString());
		onCreate(db);
	}

	public long addSingleFavorite(String strPath, String strMemo) {
		String[] arrStrFavInfo = {strPath, strMemo};
		// Returns the new row id, or -1 when SQLite rejects the insert, for example a null path or
		// memo that breaks NOT NULL.
		return insert(arrStrFavInfo);
	}
	
	public void updateSingleFavorite(String strPath, String strMemo) {
		String[] arrStrFavInfo = {strPath, strMemo};
		// Path is not unique, so every row with that path gets the new memo, and an unknown path
		// changes nothing.
		update(arrStrFavInfo);
	}
	
	public void deleteSingleFavorite(String strPath) {
		// Removes every row whose path matches, duplicates included.
		delete(strPath);
	}
	
	public List<String> getAllFavoriteByPath() {
		int nRowNum;
		String strFavPath;
		List<String> arrStrFavorite = new ArrayList<String>();
		Cursor hDBCursor = query();
		nRowNum = hDBCursor.getCount();
		hDBCursor.moveToFirst();
		// The loop is bounded by the row count, so an empty table gives an empty list; column 1 is
		// path in the order query() requests.
		for (int i=0; i<nRowNum; i++) {
			strFavPath = hDBCursor.getString(1);
			arrStrFavorite.add(strFavPath);
			hDBCursor.moveToNext();
		}
		hDBCursor.close();
		return arrStrFavorite;
	}
	
	public List<String> getAllFavoriteByMemo() {
		int nRowNum;
		String strFavMemo;
		List<String> arrStrFavorite = new ArrayList<String>();
		Cursor hDBCursor = query();
		nRowNum = hDBCursor.getCount();
		hDBCursor.moveToFirst();
		for (int i=0; i<nRowNum; i++) {
			// Column 2 is memo.
			strFavMemo = hDBCursor.getString(2);
			arrStrFavorite.add(strFavMemo);
			hDBCursor.moveToNext();
		}
		hDBCursor.close();
		return arrStrFavorite;
	}
	
	private long insert(String[] arrStrFavInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("path", arrStrFavInfo[0]);
		values.put("memo", arrStrFavInfo[1]);
		return db.insert(TB_NAME, null, values);
	}
	
	private void delete(String strPath) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TB_NAME, "path=?", new String[]{strPath});
	}
	
	private void update(String[] arrStrFavInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("memo", arrStrFavInfo[1]);
		db.update(TB_NAME, values, "path=?", new String[]{arrStrFavInfo[0]});
	}
	
	private Cursor query(String condition, String[] conditionValues) {
		SQLiteDatabase db = this.getWritableDatabase();
    	String columns[] = new String[] {"id", "path", "memo"};
    	
    	// Placeholders in condition are bound from conditionValues.
    	Cursor c = db.query(TB_NAME, columns, condition, conditionValues, null, null, "id desc");
    	if (c != null) {
    		c.moveToFirst();
    	}
    	return c;
	}

	private Cursor query() {
		SQLiteDatabase db = this.getWritableDatabase();
    	String columns[] = new String[] {"id", "path", "memo"};
    	
    	Cursor c = db.query(TB_NAME, columns, null, null, null, null, "id desc");
    	if (c != null) {
    		c.moveToFirst();
    	}
    	return c;
	}
}
