/*
 * Stores and loads rows of the MobileVideo table, with BeanConvertHelper converting MobileVideo
 * objects to column values and cursor rows back to objects. All methods share the db field, and a
 * constructor-supplied handle is reused but never closed here. Each query that opens its own
 * handle closes it and resets the field. Insert, insertAll and deleteByCondition keep their
 * writable handle, so later queries run on it and leave it open.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.MobileVideo;

import java.util.ArrayList;
import java.util.List;

public class DBMobileVideo {
	private DBHelper dbHelper;
	/**
	 * Shared handle; while it is non-null, no method asks dbHelper for another.
	 */
	private SQLiteDatabase db = null;
	private Context context;

	/** 构造函数 */
	public DBMobileVideo(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/** 构造函数 */
	public DBMobileVideo(Context context, SQLiteDatabase db) {
		this.dbHelper = new DBHelper(context);
		this.db = db;
	}

	/** 添加 */
	public long insert(MobileVideo MobileVideo) throws Exception {
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		// Returns the new row ID, or -1 if the insert failed.
		return db.insert("MobileVideo", null,
				BeanConvertHelper.translate2ContentValues(MobileVideo));
	}

	/** 添加 */
	public void insertAll(List<MobileVideo> MobileVideoList) throws Exception {
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		// One insert per item, with the row IDs discarded; a null list throws
		// NullPointerException.
		for (MobileVideo MobileVideo : MobileVideoList) {
			db.insert("MobileVideo", null,
					BeanConvertHelper.translate2ContentValues(MobileVideo));
		}
	}

	/** 删除 */
	public void deleteByCondition(String condition) {
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		// The condition goes after "where" as SQL text, so "1=1" deletes all rows.
		db.execSQL("delete from MobileVideo where " + condition);
	}

	public List<MobileVideo> findAll() throws Exception {
		List<MobileVideo> MobileVideos = new ArrayList<MobileVideo>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = db.rawQuery("select * from MobileVideo ", null);
		ArrayList<Object> MobileVideoList = BeanConvertHelper
				.cursor2Bean(cursor, MobileVideo.class);
		if (MobileVideoList != null && MobileVideoList.size() > 0) {
			for (int i = 0; i < MobileVideoList.size(); i++) {
				MobileVideos.add((MobileVideo) MobileVideoList.get(i));
			}
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return MobileVideos;
	}

	public List<MobileVideo> findByCondition(String condition) throws Exception {
		List<MobileVideo> MobileVideos = new ArrayList<MobileVideo>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = db.rawQuery("select * from MobileVideo where "
				+ condition, null);
		ArrayList<Object> MobileVideoList = BeanConvertHelper
				.cursor2Bean(cursor, MobileVideo.class);
		// No match, or a null mapping result, gives an empty list, never null.
		if (MobileVideoList != null && MobileVideoList.size() > 0) {
			for (int i = 0; i < MobileVideoList.size(); i++) {
				MobileVideos.add((MobileVideo) MobileVideoList.get(i));
			}
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return MobileVideos;
	}
	
	// 根据条件查询
	public MobileVideo findNameByCondition(String condition) throws Exception {
		MobileVideo MobileVideo = null;
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = db.rawQuery("select * from MobileVideo where "
				+ condition, null);
		ArrayList<Object> MobileVideoList = BeanConvertHelper
				.cursor2Bean(cursor, MobileVideo.class);
		// Only the first row is kept; no match returns null.
		if (MobileVideoList != null && MobileVideoList.size() > 0) {
			MobileVideo = (MobileVideo) MobileVideoList
					.get(0);
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return MobileVideo;
	}

}
