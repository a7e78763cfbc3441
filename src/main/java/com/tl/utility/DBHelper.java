/*
 * An SQLite helper at schema version 1 creates one table, named after the database itself, but
 * only when the database name starts with AppreciationContent. For example, the name
 * "AppreciationContent1" gets the table AppreciationContent1; any other name gets an empty
 * database.
 */
package com.tl.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private String mDBName;
	public static String AppreciationContent = "AppreciationContent"; 
	public DBHelper(Context context, String name) {
		super(context, name, null, 1);
		mDBName = name;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because the name is concatenated into the SQL, it must be a valid SQLite identifier.
		if ((mDBName != null) && (mDBName.startsWith(AppreciationContent))) { 			
            String sql = "create table if not exists " + mDBName
                    + "(_id integer PRIMARY KEY AUTOINCREMENT,"
                    + "NRID text, TSID text, LJDZ text, TSMC text, FWXID text, FWXMC text, STMC text" 
                    + ")";			
            db.execSQL(sql);
        } 		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
