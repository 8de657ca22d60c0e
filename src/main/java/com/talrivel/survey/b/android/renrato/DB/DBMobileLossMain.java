/*
 * Persists and loads MobileLossMainDto rows in the PrpMobileLossMain table, mapping objects to
 * column values and cursor rows back to objects through BeanConvertHelper. All methods share the
 * db field, and a handle given to the second constructor is reused but never closed by them.
 * Queries and delete close and clear a handle they opened themselves. Insert and insertAll keep
 * theirs in the field, so calls after them run on that open writable handle.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.MobileLossMainDto;

import java.util.ArrayList;
import java.util.List;

public class DBMobileLossMain {
	private DBHelper dbHelper;
	/**
	 * Null until supplied or opened; when it is set, methods reuse it rather than asking dbHelper.
	 */
	private SQLiteDatabase db = null;
	private Context context;

	// 构造函数
	public DBMobileLossMain(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	public DBMobileLossMain(Context context, SQLiteDatabase db) {
		this.dbHelper = new DBHelper(context);
		this.db = db;
	}

	// 添加
	public long insert(MobileLossMainDto mobileLossMainDto) throws Exception {
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		return db.insert("PrpMobileLossMain", null,
				BeanConvertHelper.translate2ContentValues(mobileLossMainDto));
	}

	public void insertAll(List<MobileLossMainDto> mobileLossMainDtoList)
			throws Exception {
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		// Each DTO gets its own insert and the returned row IDs are not checked; a null list
		// throws NullPointerException.
		for (MobileLossMainDto mobileLossMainDto : mobileLossMainDtoList) {
			db.insert("PrpMobileLossMain", null,
					BeanConvertHelper.translate2ContentValues(mobileLossMainDto));
		}
	}

	public List<MobileLossMainDto> findByCondition(String condition)
			throws Exception {
		List<MobileLossMainDto> mobileLossMainDtos = new ArrayList<MobileLossMainDto>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		// The condition is appended as SQL text after "where", so "1=1" returns every row, just as
		// findAll does.
		Cursor cursor = db.rawQuery("select * from PrpMobileLossMain where "
				+ condition, null);
		ArrayList<Object> mobileLossMainDtoList = BeanConvertHelper
				.cursor2Bean(cursor, MobileLossMainDto.class);
		// Rows are copied into a typed list, so no match yields an empty list, never null.
		if (mobileLossMainDtoList != null && mobileLossMainDtoList.size() > 0) {
			for (int i = 0; i < mobileLossMainDtoList.size(); i++) {
				mobileLossMainDtos.add((MobileLossMainDto) mobileLossMainDtoList
						.get(i));
			}
		}
		cursor.close();
		if (isNeedClose && db.isOpen()) {
			db.close();
			db = null;
		}
		return mobileLossMainDtos;
	}
	
	public List<MobileLossMainDto> findAll() throws Exception {
		List<MobileLossMainDto> mobileLossMainDtos = new ArrayList<MobileLossMainDto>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = db.rawQuery("select * from PrpMobileLossMain ", null);
		ArrayList<Object> mobileLossMainDtoList = BeanConvertHelper
				.cursor2Bean(cursor, MobileLossMainDto.class);
		if (mobileLossMainDtoList != null && mobileLossMainDtoList.size() > 0) {
			for (int i = 0; i < mobileLossMainDtoList.size(); i++) {
				mobileLossMainDtos.add((MobileLossMainDto) mobileLossMainDtoList
						.get(i));
			}
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return mobileLossMainDtos;
	}
	
	
	/** 删除 */
	public void delete(MobileLossMainDto mobileLossMainDto) {
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// Removes every row whose CaseNo equals the DTO's, passing it as a bound argument rather
		// than splicing it into the SQL; a null DTO throws NullPointerException.
		db.delete("PrpMobileLossMain", "CaseNo = ?", new String[] { mobileLossMainDto
				.getCaseNo() });
		if (isNeedClose && db.isOpen()) {
			db.close();
			db = null;
		}
	}
	
	//根据条件查询
	public MobileLossMainDto findNameByCondition(String condition) throws Exception {
		MobileLossMainDto mobileLossMainDto = null;
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = db.rawQuery("select * from PrpMobileLossMain where "
				+ condition, null);
		ArrayList<Object> mobileLossMainDtoList = BeanConvertHelper
				.cursor2Bean(cursor, MobileLossMainDto.class);
		if (mobileLossMainDtoList != null
				&& mobileLossMainDtoList.size() > 0) {
			// Only the first matching row is kept; no match returns null.
			mobileLossMainDto = (MobileLossMainDto) mobileLossMainDtoList
					.get(0);
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return mobileLossMainDto;
	}

}
