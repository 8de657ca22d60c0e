/*
 * Data access for PrpMobileLossAccessory rows as MobileLossAccessoryDto objects, with the same
 * connection handling as DBImage for reads and delete: a passed-in connection is never closed, and
 * one they open themselves is closed afterwards. The two insert methods differ. When db is unset
 * they open a writable connection into db and leave it open. Later calls on the same instance then
 * find db set, reuse it and do not close it either.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.MobileLossAccessoryDto;

import java.util.ArrayList;
import java.util.List;

public class DBMobileLossAccessory {
	
	private DBHelper dbHelper;
	private SQLiteDatabase db = null;
	private Context context;

	public DBMobileLossAccessory(Context context) {
		dbHelper = new DBHelper(context);
	}

	public DBMobileLossAccessory(Context context, SQLiteDatabase db) {
		dbHelper = new DBHelper(context);
		this.db = db;
	}
		
	/**
	 * 新增一条配件信息
	 * 
	 * @param mobileLossAccessoryDto
	 * @throws Exception
	 */
	public long insert(MobileLossAccessoryDto mobileLossAccessoryDto) throws Exception {
		long resultCode = -3;
		// Returns SQLite's internal rowid for the new row, since ID is not its alias in this
		// table, or -1 if the insert fails, for example on a missing NOT NULL LoginMobile.
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		resultCode = db.insert("PrpMobileLossAccessory", null,BeanConvertHelper.translate2ContentValues(mobileLossAccessoryDto));
		return resultCode;
	}
	
	/**
	 * 插入多条配件信息
	 * 
	 * @param MobileLossAccessoryDtoList
	 * @throws Exception
	 */
	public void insertAll(List<MobileLossAccessoryDto> MobileLossAccessoryDtoList) throws Exception {
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		// Each row is inserted on its own, outside a transaction. A failed insert returns -1,
		// which is ignored, so the loop carries on and the rows before and after it are kept. An
		// empty list does nothing, and a null list throws.
		for(MobileLossAccessoryDto mobileLossAccessoryDto : MobileLossAccessoryDtoList){
			db.insert("PrpMobileLossAccessory", null,BeanConvertHelper.translate2ContentValues(mobileLossAccessoryDto));
		}
	}
	
	/**
	 * 根据条件查询多条配件信息
	 * 
	 * @param condition
	 * @return
	 */
	public List<MobileLossAccessoryDto> findByCondition(String condition) throws Exception {
		List<MobileLossAccessoryDto> MobileLossAccessoryDtos = new ArrayList<MobileLossAccessoryDto>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = null;
		// condition follows "where" verbatim, for example "LossUuid='abc'" to list the accessories
		// of one loss list.
		String sql = "select * from PrpMobileLossAccessory where " + condition;
		cursor = db.rawQuery(sql, null);
		ArrayList<Object> MobileLossAccessoryDtoList = BeanConvertHelper.cursor2Bean(cursor,MobileLossAccessoryDto.class);
		if (MobileLossAccessoryDtoList != null && MobileLossAccessoryDtoList.size() > 0) {
			for (int i = 0; i < MobileLossAccessoryDtoList.size(); i++) {
				MobileLossAccessoryDtos.add((MobileLossAccessoryDto) MobileLossAccessoryDtoList.get(i));
			}
		}
		cursor.close();
		// Unlike the other reads here, db is reset to null only inside this branch, that is, only
		// when this call opened it and it was still open.
		if (isNeedClose && db.isOpen()) {
			db.close();
			db = null;
		}
		return MobileLossAccessoryDtos;
	}
	
	/**
	 * 根据条件查询一条配件信息
	 * 
	 * @param condition
	 * @return
	 */
	public MobileLossAccessoryDto findNameByCondition(String condition) throws Exception {
		// Stays null when nothing matches; if several rows match, only the first from cursor2Bean
		// is returned.
		MobileLossAccessoryDto mobileLossAccessoryDto = null;
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = null;
		cursor = db.rawQuery("select * from PrpMobileLossAccessory where " + condition, null);
		ArrayList<Object> mobileLossAccessoryDtoList = BeanConvertHelper.cursor2Bean(cursor,MobileLossAccessoryDto.class);
		if (mobileLossAccessoryDtoList != null && mobileLossAccessoryDtoList.size() > 0) {
			mobileLossAccessoryDto = (MobileLossAccessoryDto) mobileLossAccessoryDtoList.get(0);
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return mobileLossAccessoryDto;
	}
	
	/**
	 * 查询所有的配件信息
	 * 
	 * @return
	 */
	public List<MobileLossAccessoryDto> findAll() throws Exception {
		List<MobileLossAccessoryDto> MobileLossAccessoryDtos = new ArrayList<MobileLossAccessoryDto>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = null;
		cursor = db.rawQuery("select * from PrpMobileLossAccessory ", null);
		ArrayList<Object> MobileLossAccessoryDtoList = BeanConvertHelper.cursor2Bean(cursor, MobileLossAccessoryDto.class);
		if (MobileLossAccessoryDtoList != null && MobileLossAccessoryDtoList.size() > 0) {
			for (int i = 0; i < MobileLossAccessoryDtoList.size(); i++) {
				MobileLossAccessoryDtos.add((MobileLossAccessoryDto) MobileLossAccessoryDtoList.get(i));
			}
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return MobileLossAccessoryDtos;
	}
	
	/**
	 * 删除配件信息表中指定LossUuid的数据
	 * 
	 * @param lossItem
	 */
	public void delete(MobileLossAccessoryDto lossItem) {
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// Deletes all accessory rows of that loss list, since many rows can share a LossUuid under
		// the (ID, LossUuid) key. A null lossItem throws before anything is removed.
		db.delete("PrpMobileLossAccessory", "LossUuid = ?", new String[] { lossItem.getLossUuid() });
		if (isNeedClose && db.isOpen()) {
			db.close();
			db = null;
		}
	}
}
