/*
 * Keeps the database handle in a lazily created single instance and exposes no operations;
 * getInstance is package-private, so outside code reaches it through DatabaseManager.getInterface.
 */
package com.renrato.app.db;

import android.database.sqlite.SQLiteDatabase;

import com.renrato.app.db.IDatabaseManager.IInfoDBManager;

/**
 * @ClassName: InfoDBManager 
 * @Description: 信息列表数据库表的管理
 */
public class InfoDBManager implements IInfoDBManager{
	private static InfoDBManager mInstance = null;
	private SQLiteDatabase mDB;
	
	private InfoDBManager(SQLiteDatabase db){
		this.mDB = db;
	}
	
	static InfoDBManager getInstance(SQLiteDatabase db){
		if(mInstance == null){
			mInstance = new InfoDBManager(db);
		}
		return mInstance;
	}
}
