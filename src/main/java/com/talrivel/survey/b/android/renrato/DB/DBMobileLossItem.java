/*
 * Reads and writes rows of the PrpMobileLossItem table, with BeanConvertHelper turning each
 * MobileLossItemDto into column values and each cursor row back into a MobileLossItemDto. All
 * methods share the db field, and a handle passed to the constructor is used but never closed
 * here. Queries that open their own handle close it and reset the field. The insert and delete
 * methods keep the writable handle they open, so later queries reuse it and leave it open.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.MobileLossItemDto;

import java.util.ArrayList;
import java.util.List;

public class DBMobileLossItem {
	private DBHelper dbHelper;
	/**
	 * Shared handle; while it is non-null, every method uses it instead of asking dbHelper for a
	 * new one.
	 */
	private SQLiteDatabase db = null;
	private Context context;

	/** 构造函数 */
	public DBMobileLossItem(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/** 构造函数 */
	public DBMobileLossItem(Context context, SQLiteDatabase db) {
		this.dbHelper = new DBHelper(context);
		this.db = db;
	}

	/** 添加 */
	public long insert(MobileLossItemDto MobileLossItemDto) throws Exception {
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		// Returns the row ID from SQLiteDatabase.insert, or -1 if the row could not be inserted.
		return db.insert("PrpMobileLossItem", null,
				BeanConvertHelper.translate2ContentValues(MobileLossItemDto));
	}

	public void insertAll(List<MobileLossItemDto> MobileLossItemDtoList)
			throws Exception {
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		// Rows are inserted one call at a time and their row IDs are dropped; an empty list still
		// opens the handle, and a null list throws NullPointerException.
		for (MobileLossItemDto MobileLossItemDto : MobileLossItemDtoList) {
			db.insert("PrpMobileLossItem", null,
					BeanConvertHelper.translate2ContentValues(MobileLossItemDto));
		}
	}

	/** 删除 */
	public void deleteByCondition(String condition) {
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		// The condition is pasted after "where" as SQL text, so a condition of "1=1" deletes every
		// row.
		db.execSQL("delete from PrpMobileLossItem where "
				+ condition);
	}

	/** 根据条件查询 */
	public List<MobileLossItemDto> findByCondition(String condition)
			throws Exception {
		List<MobileLossItemDto> PrpmCaseInfos = new ArrayList<MobileLossItemDto>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = db.rawQuery("select * from PrpMobileLossItem where "
				+ condition, null);
		ArrayList<Object> MobileLossItemDtoList = BeanConvertHelper
				.cursor2Bean(cursor, MobileLossItemDto.class);
		// The untyped list from cursor2Bean is copied into a typed one, so no match gives an empty
		// list rather than null.
		if (MobileLossItemDtoList != null && MobileLossItemDtoList.size() > 0) {
			for (int i = 0; i < MobileLossItemDtoList.size(); i++) {
				PrpmCaseInfos.add((MobileLossItemDto) MobileLossItemDtoList
						.get(i));
			}
		}
		cursor.close();
		// Only a handle opened by this call is closed and cleared; a handle from the constructor
		// or left by a write stays open.
		if (isNeedClose && db.isOpen()) {
			db.close();
			db = null;
		}
		return PrpmCaseInfos;
	}

	// 根据条件查询
	public MobileLossItemDto findNameByCondition(String condition)
			throws Exception {
		MobileLossItemDto MobileLossItemDto = null;
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = db.rawQuery("select * from PrpMobileLossItem where "
				+ condition, null);
		ArrayList<Object> MobileLossItemDtoList = BeanConvertHelper
				.cursor2Bean(cursor, MobileLossItemDto.class);
		// Only the first mapped row is returned; no match leaves the result null.
		if (MobileLossItemDtoList != null && MobileLossItemDtoList.size() > 0) {
			MobileLossItemDto = (MobileLossItemDto) MobileLossItemDtoList
					.get(0);
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return MobileLossItemDto;
	}

	// 查询
	public List<MobileLossItemDto> findAll() throws Exception {
		List<MobileLossItemDto> MobileLossItemDtoList = new ArrayList<MobileLossItemDto>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = db.rawQuery("select * from PrpMobileLossItem ", null);
		ArrayList<Object> MobileLossItemList = BeanConvertHelper.cursor2Bean(
				cursor, MobileLossItemDto.class);
		if (MobileLossItemList != null && MobileLossItemList.size() > 0) {
			for (int i = 0; i < MobileLossItemList.size(); i++) {
				MobileLossItemDtoList.add((MobileLossItemDto) MobileLossItemList
						.get(i));
			}
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return MobileLossItemDtoList;
	}
}
