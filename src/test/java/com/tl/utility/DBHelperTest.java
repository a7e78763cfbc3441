/*
 * Opens two DBHelper databases, each named AppreciationContent plus a user name, and checks that a
 * row written to one user's table is absent from the other user's.
 */
package com.tl.utility;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
	/** Each user's downloads live in a table named after that user's database. */
	@Test
	public void tablePerUser() {
		// The same string names both the database and the table inside it.
		SQLiteDatabase a = new DBHelper(RuntimeEnvironment.getApplication(), DBHelper.AppreciationContent + "amy").getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("NRID", "7");
		a.insert(DBHelper.AppreciationContent + "amy", null, row);
		// Bob's database is opened only after Amy's insert, so a shared table would already hold
		// that row.
		SQLiteDatabase b = new DBHelper(RuntimeEnvironment.getApplication(), DBHelper.AppreciationContent + "bob").getWritableDatabase();
		Cursor ca = a.query(DBHelper.AppreciationContent + "amy", null, null, null, null, null, null);
		Cursor cb = b.query(DBHelper.AppreciationContent + "bob", null, null, null, null, null, null);
		assertEquals(1, ca.getCount());
		assertEquals(0, cb.getCount());
	}
}
