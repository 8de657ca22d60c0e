/*
 * Applies the same pattern to PrpMobileLossFit rows and MobileLossFitDto objects. When db is
 * unset, insert and insertAll open a writable connection into db and keep it for the object's
 * lifetime. The read and delete methods close a connection they opened themselves and reset db to
 * null. A connection given to the two-argument constructor is used by every method and closed by
 * none.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.MobileLossFitDto;

import java.util.ArrayList;
import java.util.List;

public class DBMobileLossFit {
	private DBHelper dbHelper;
	private SQLiteDatabase db = null;
	private Context context;

	public DBMobileLossFit(Context context) {
		dbHelper = new DBHelper(context);
	}

	public DBMobileLossFit(Context context, SQLiteDatabase db) {
		dbHelper = new DBHelper(context);
		this.db = db;
	}
		
	/**
	 * 新增一条修复信息
	 * 
	 * @param mobileLossFitDto
	 * @throws Exception
	 */
	public long insert(MobileLossFitDto mobileLossFitDto) throws Exception {
		long resultCode = -3;
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		// The result is SQLite's rowid, not the ID column, because the (ID, LossUuid) key leaves
		// ID without automatic numbering; -1 signals an insert error.
		resultCode = db.insert("PrpMobileLossFit", null,BeanConvertHelper.translate2ContentValues(mobileLossFitDto));
		return resultCode;
	}
	
	/**
	 * 插入多条修复信息
	 * 
	 * @param mobileLossFitDtoList
	 * @throws Exception
	 */
	public void insertAll(List<MobileLossFitDto> mobileLossFitDtoList) throws Exception {
		if (db == null){
			db = dbHelper.getWritableDatabase();
		}
		// Rows go in one by one with no transaction and their results ignored, so a row rejected
		// for a missing LoginMobile is skipped while the rest are stored.
		for(MobileLossFitDto mobileLossFitDto : mobileLossFitDtoList){
			db.insert("PrpMobileLossFit", null,BeanConvertHelper.translate2ContentValues(mobileLossFitDto));
		}
	}
	
	/**
	 * 根据条件查询多条修复信息
	 * 
	 * @param condition
	 * @return
	 */
	public List<MobileLossFitDto> findByCondition(String condition) throws Exception{
		List<MobileLossFitDto> MobileLossFitDtos = new ArrayList<MobileLossFitDto>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = null;
		// condition is appended raw after "where", for example "LossUuid='abc'".
		cursor = db.rawQuery("select * from PrpMobileLossFit where " + condition, null);
		ArrayList<Object> MobileLossFitDtoList = BeanConvertHelper.cursor2Bean(cursor,MobileLossFitDto.class);
		if (MobileLossFitDtoList != null && MobileLossFitDtoList.size() > 0) {
			for (int i = 0; i < MobileLossFitDtoList.size(); i++) {
				MobileLossFitDtos.add((MobileLossFitDto) MobileLossFitDtoList.get(i));
			}
		}
		cursor.close();
		if (isNeedClose && db.isOpen()) {
			db.close();
		}
		// db is reset whenever this call opened it, even if the close above was skipped because
		// the connection was no longer open.
		if (isNeedClose) {
			db = null;
		}
		return MobileLossFitDtos;
	}
	
	/**
	 * 根据条件查询一条修复信息
	 * 
	 * @param condition
	 * @return
	 */
	public MobileLossFitDto findNameByCondition(String condition) throws Exception {
		// Stays null when no row matches; otherwise the first row is returned.
		MobileLossFitDto mobileLossFitDto = null;
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = null;
		cursor = db.rawQuery("select * from PrpMobileLossFit where " + condition, null);
		ArrayList<Object> MobileLossFitDtoList = BeanConvertHelper.cursor2Bean(cursor,MobileLossFitDto.class);
		if (MobileLossFitDtoList != null && MobileLossFitDtoList.size() > 0) {
			mobileLossFitDto = (MobileLossFitDto) MobileLossFitDtoList.get(0);
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return mobileLossFitDto;
	}
	
	/**
	 * 查询所有的修复信息
	 * @return
	 */
	public List<MobileLossFitDto> findAll() throws Exception{
		List<MobileLossFitDto> MobileLossFitDtos = new ArrayList<MobileLossFitDto>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = null;
			// Returns every fit row in the table, across all loss lists and logins.
			cursor = db.rawQuery("select * from PrpMobileLossFit ", null);
		ArrayList<Object> MobileLossFitDtoList = BeanConvertHelper.cursor2Bean(cursor, MobileLossFitDto.class);
		if (MobileLossFitDtoList != null && MobileLossFitDtoList.size() > 0) {
			for (int i = 0; i < MobileLossFitDtoList.size(); i++) {
				MobileLossFitDtos.add((MobileLossFitDto) MobileLossFitDtoList.get(i));
			}
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return MobileLossFitDtos;
	}
	
	/**
	 * 删除修复信息表中指定LossUuid的数据
	 * 
	 * @param lossItem
	 */
	public void delete(MobileLossFitDto lossItem) {
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// Removes every fit row that shares the item's LossUuid.
		db.delete("PrpMobileLossFit", "LossUuid = ?", new String[] { lossItem.getLossUuid() });
		if (isNeedClose && db.isOpen()) {
			db.close();
		}
		if (isNeedClose) {
			db = null;
		}
	}
}
