/*
 * Inserts, queries and deletes MobileLossRepairDto rows of the PrpMobileLossRepair table, with
 * BeanConvertHelper converting between DTOs and column values or cursor rows. All methods share
 * the db field, and a handle passed to the constructor is reused but never closed here. Every read
 * and delete that opens its own handle closes it only while it is still open, then resets the
 * field. Insert and insertAll keep the writable handle they open, so a query run afterwards reuses
 * it and leaves it open.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.MobileLossRepairDto;

import java.util.ArrayList;
import java.util.List;

public class DBMobileLossRepair {
	private DBHelper dbHelper;
	/**
	 * Shared handle: non-null means reuse it, null means each method opens one from dbHelper.
	 */
	private SQLiteDatabase db = null;
	private Context context;

	// 构造函数
	public DBMobileLossRepair(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	public DBMobileLossRepair(Context context, SQLiteDatabase db) {
		this.dbHelper = new DBHelper(context);
		this.db = db;
	}

	// 添加
	public long insert(MobileLossRepairDto mobileLossRepairDto)
			throws Exception {
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		// Returns the new row ID, or -1 when SQLite could not insert the row.
		return db.insert(
				"PrpMobileLossRepair",
				null,
				BeanConvertHelper
						.translate2ContentValues(mobileLossRepairDto));
	}

	public void insertAll(List<MobileLossRepairDto> mobileLossRepairDtoList)
			throws Exception {
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		// Inserts each DTO separately and ignores the row IDs; an empty list writes nothing but
		// still leaves a writable handle in db.
		for (MobileLossRepairDto mobileLossRepairDto : mobileLossRepairDtoList) {
			db.insert("PrpMobileLossRepair", null,BeanConvertHelper.
					translate2ContentValues(mobileLossRepairDto));
		}
	}

	public List<MobileLossRepairDto> findByCondition(String condition)
			throws Exception {
		List<MobileLossRepairDto> mobileLossRepairDtos = new ArrayList<MobileLossRepairDto>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		// The condition is concatenated after "where" as SQL text, so it must be a full expression
		// such as "1=1", which matches every row.
		Cursor cursor = db.rawQuery("select * from PrpMobileLossRepair where "
				+ condition, null);
		ArrayList<Object> mobileLossRepairDtoList = BeanConvertHelper
				.cursor2Bean(cursor, MobileLossRepairDto.class);
		if (mobileLossRepairDtoList != null
				&& mobileLossRepairDtoList.size() > 0) {
			for (int i = 0; i < mobileLossRepairDtoList.size(); i++) {
				mobileLossRepairDtos
						.add((MobileLossRepairDto) mobileLossRepairDtoList
								.get(i));
			}
		}
		cursor.close();
		// The handle is closed only when this call opened it and it is still open; the field is
		// then cleared so the next call opens a new one.
		if (isNeedClose && db.isOpen()) {
			db.close();
			db = null;
		}
		return mobileLossRepairDtos;
	}

	// 根据条件查询
	public MobileLossRepairDto findNameByCondition(String condition)
			throws Exception {
		MobileLossRepairDto mobileLossRepairDto = null;
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = db.rawQuery("select * from PrpMobileLossRepair where "
				+ condition, null);
		ArrayList<Object> mobileLossRepairDtoList = BeanConvertHelper
				.cursor2Bean(cursor, MobileLossRepairDto.class);
		if (mobileLossRepairDtoList != null
				&& mobileLossRepairDtoList.size() > 0) {
			// Only the first row is returned; when nothing matches, the result stays null.
			mobileLossRepairDto = (MobileLossRepairDto) mobileLossRepairDtoList
					.get(0);
		}
		cursor.close();
		if (isNeedClose && db.isOpen()) {
			db.close();
			db = null;
		}
		return mobileLossRepairDto;
	}

	// 查询
	public List<MobileLossRepairDto> findAll() throws Exception {
		List<MobileLossRepairDto> mobileLossRepairDtos = new ArrayList<MobileLossRepairDto>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = db.rawQuery("select * from PrpMobileLossRepair ", null);
		ArrayList<Object> mobileLossRepairDtoList = BeanConvertHelper
				.cursor2Bean(cursor, MobileLossRepairDto.class);
		if (mobileLossRepairDtoList != null
				&& mobileLossRepairDtoList.size() > 0) {
			for (int i = 0; i < mobileLossRepairDtoList.size(); i++) {
				mobileLossRepairDtos
						.add((MobileLossRepairDto) mobileLossRepairDtoList
								.get(i));
			}
		}
		cursor.close();
		if (isNeedClose && db.isOpen()) {
			db.close();
			db = null;
		}
		return mobileLossRepairDtos;
	}

	/** 删除 */
	public void delete(MobileLossRepairDto mobileLossRepairDto) {
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// Deletes all rows sharing the DTO's LossUuid, passed as a bound argument; a null DTO
		// throws NullPointerException.
		db.delete("PrpMobileLossRepair", "LossUuid = ?",
				new String[] { mobileLossRepairDto.getLossUuid() });
		if (isNeedClose && db.isOpen()) {
			db.close();
			db = null;
		}
	}

}
