/*
 * Lazily creates one shared instance around the first database handle it receives; later calls
 * return that instance whatever handle they pass.
 */
package com.renrato.app.db;

import android.database.sqlite.SQLiteDatabase;

import com.renrato.app.db.IDatabaseManager.IPublicDBManager;

public class PublicDBManager implements IPublicDBManager{
	private static IPublicDBManager mInstance = null;
	private SQLiteDatabase mDB;
	
	private PublicDBManager(SQLiteDatabase db){
		this.mDB = db;
	}
	
	static IPublicDBManager getInstance(SQLiteDatabase db){
		if(mInstance == null){
			mInstance = new PublicDBManager(db);
		}
		return mInstance;
	}
}
