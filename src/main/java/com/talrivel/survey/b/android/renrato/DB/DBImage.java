/*
 * Reads and writes MobileUploadImg rows, converting between MobileUploadImgDto objects and rows
 * through BeanConvertHelper. When a connection was handed to the constructor, each method uses the
 * db field and leaves it open. Otherwise a method opens a connection from its own DBHelper, closes
 * it at the end and sets db back to null, so the next call opens afresh.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;

import java.util.ArrayList;
import java.util.List;

public class DBImage {
	private DBHelper dbHelper;
	private SQLiteDatabase db = null;
	private Context context;

	public DBImage(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * With a caller's connection, no method here closes it; the caller owns it and must keep it
	 * open while this object is in use.
	 */
	public DBImage(Context context, SQLiteDatabase db) {
		dbHelper = new DBHelper(context);
		this.db = db;
	}
		
	
	
	/**
	 * 新增一条图片信息
	 * 
	 * @param imgDto
	 * @throws Exception
	 */
	public long insert(MobileUploadImgDto imgDto) throws Exception {
		// Overwritten by the insert result: the new row's ID (ID is the rowid alias in this
		// table), or -1 when SQLiteDatabase.insert reports an error.
		long resultCode = -3;
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}

		resultCode = db.insert("MobileUploadImg", null,
				BeanConvertHelper.translate2ContentValues(imgDto));

		if (isNeedClose && db.isOpen()) {
			db.close();
		}
		if (isNeedClose) {
			db = null;
		}
		return resultCode;
	}

	// 取出ID最大值
	public int queryMAX(){
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		// 执行查询操作
		String sql = "select max(ID) from MobileUploadImg ";
		Cursor cursor = db.rawQuery(sql,null);
		// The max() aggregate yields exactly one row, so moveToLast lands on it. On an empty table
		// that row holds NULL.
		cursor.moveToLast();
		int result = cursor.getInt(0);
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return result;
		
	}
	
	/**
	 * 根据条件查询图片信息
	 * 
	 * @param condition
	 * @return
	 */
	public List<MobileUploadImgDto> queryImageByCondition(String condition) throws Exception {
		List<MobileUploadImgDto> MobileUploadImgDtoList = new ArrayList<MobileUploadImgDto>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = null;
		// condition is placed after "where" as written and must be a full SQL expression with its
		// own quoting, for example "CaseNo='A01' and UploadFlag='0'".
		cursor = db.rawQuery("select * from MobileUploadImg where " + condition, null);
		ArrayList<Object> MobileUploadImgDtos = BeanConvertHelper.cursor2Bean(cursor,MobileUploadImgDto.class);
		if (MobileUploadImgDtos != null && MobileUploadImgDtos.size() > 0) {
			for (int i = 0; i < MobileUploadImgDtos.size(); i++) {
				MobileUploadImgDtoList.add((MobileUploadImgDto) MobileUploadImgDtos.get(i));
			}
		}
		cursor.close();
		if (isNeedClose && db.isOpen()) {
			db.close();
		}
		if (isNeedClose) {
			db = null;
		}
		return MobileUploadImgDtoList;
	}

	/**
	 * 根据imagePath查询图片信息
	 * 
	 * @param imagePath
	 * @return
	 */
	public MobileUploadImgDto queryImageByImagePath(String imagePath) throws Exception {
		// With no matching row the caller gets this empty DTO, not null; with several matches, it
		// gets the first one returned.
		MobileUploadImgDto prpUploadImg = new MobileUploadImgDto();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = null;
		// String.valueOf turns a null imagePath into the text "null", so the query then matches
		// rows whose ImgPath is that word.
		cursor = db.rawQuery("select * from MobileUploadImg where ImgPath=?", new String[] { String.valueOf(imagePath) });
		ArrayList<Object> MobileUploadImgDtoList = BeanConvertHelper.cursor2Bean(cursor, MobileUploadImgDto.class);
		if (MobileUploadImgDtoList != null && MobileUploadImgDtoList.size() > 0) {
			prpUploadImg = (MobileUploadImgDto) MobileUploadImgDtoList.get(0);
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return prpUploadImg;
	}

	/**
	 * 根据ImagePath删除图片信息
	 * @param imgPath
	 */
	public void deleteByPath(String imgPath) {
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// Removes every row with this path, not just one.
		db.execSQL("delete from MobileUploadImg where ImgPath=?", new Object[] { String.valueOf(imgPath) });
		if (isNeedClose && db.isOpen()) {
			db.close();
		}
		if (isNeedClose) {
			db = null;
		}
	}
}
