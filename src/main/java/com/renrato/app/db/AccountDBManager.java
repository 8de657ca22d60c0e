/*
 * Stores and looks up account passwords in the account table through one shared instance; the
 * first database handle passed to getInstance is kept and later handles are ignored.
 */
package com.renrato.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrato.app.db.DatabaseHelper.TAccount;
import com.renrato.app.db.IDatabaseManager.IAccountDBManager;

public class AccountDBManager implements IAccountDBManager {

	private static IAccountDBManager mInstance = null;
	private SQLiteDatabase mDB;
	
	private AccountDBManager(SQLiteDatabase db){
		this.mDB = db;
	}
	
	public static IAccountDBManager getInstance(SQLiteDatabase db){
		if(mInstance == null){
			mInstance = new AccountDBManager(db);
		}
		return mInstance;
	}
	
	@Override
	public void saveAccount(int userId, String account, String password) {
		ContentValues values = new ContentValues();
		values.put(TAccount.USER_ID, userId);
		values.put(TAccount.ACCOUNT, account);
		values.put(TAccount.PASSWORD, password);
		
		// replace lets the unique index on the user id swap out an existing row for the same user
		// instead of adding a second one.
		mDB.replace(TAccount.TABLE_NAME, null, values);
	}

	@Override
	public String getPwd(String account) {
		// A null account becomes the text "null" through String.valueOf and matches only a row
		// stored with that account; with several matches the first row's password is returned, and
		// with none the result is null.
		Cursor c = mDB.query(TAccount.TABLE_NAME, 
				null, TAccount.ACCOUNT + " = ?", 
				new String[]{String.valueOf(account)}, 
				null, null, null);
		
		String pwd = null;
		if(c.moveToFirst())
			pwd = c.getString(c.getColumnIndex(TAccount.PASSWORD));
		
		c.close();
		return pwd;
	}

}
