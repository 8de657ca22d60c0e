/*
 * Manages MobileUploadImg image rows, several of them looked up by the ImgPath column, with
 * BeanConvertHelper mapping MobileUploadImgDto objects to and from columns. Every method that
 * opens a handle closes it and clears the db field before returning. Between calls, the field
 * therefore holds only a handle given to the constructor. queryImageByCondition is the exception:
 * it drops any existing handle, that one included, and opens its own.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;

import java.util.ArrayList;
import java.util.List;

public class DBMobileUploadImg {
	private DBHelper dbHelper;
	/**
	 * Null unless set by the constructor; methods that open a handle clear the field again before
	 * returning.
	 */
	private SQLiteDatabase db = null;
	private Context context;

	/** 构造函数 */
	public DBMobileUploadImg(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/** 构造函数 */
	public DBMobileUploadImg(Context context, SQLiteDatabase db) {
		this.dbHelper = new DBHelper(context);
		this.db = db;
	}

	public long insert(MobileUploadImgDto mobileUploadImgDto) throws Exception {
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		long resultCode = db.insert("MobileUploadImg", null,
				BeanConvertHelper.translate2ContentValues(mobileUploadImgDto));
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return resultCode;
	}

	public long update(MobileUploadImgDto mobileUploadImgDto) throws Exception {
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		String[] args = { mobileUploadImgDto.getImgPath() };
		// Overwrites every row whose ImgPath equals the DTO's own ImgPath with all of the DTO's
		// columns, and returns how many rows changed (0 if none matched).
		long resultCode = db.update("MobileUploadImg", BeanConvertHelper
				.translate2ContentValues(mobileUploadImgDto), "ImgPath = ?",
				args);
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return resultCode;
	}

	public int queryMAX(String conditions) {
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		String sql = "select max(ID) from MobileUploadImg ";
		// A null or empty condition leaves the query unfiltered; for example, null gives "select
		// max(ID) from MobileUploadImg ".
		if (conditions != null && !("").equals(conditions)) {
			sql += " where " + conditions;
		}
		Cursor cursor = db.rawQuery(sql, null);
		// An aggregate without GROUP BY always yields exactly one row, so moveToLast lands on that
		// row.
		cursor.moveToLast();
		int result = cursor.getInt(0);
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return result;
	}

	public List<MobileUploadImgDto> queryImageByCondition(String condition)
			throws Exception {
		List<MobileUploadImgDto> MobileUploadImgDtoList = new ArrayList<MobileUploadImgDto>();
		// Any existing handle is dropped without being closed, and a new readable one is always
		// opened and closed here, so afterwards db is null even if the constructor set it.
		if (db != null) {
			db = null;
		}
		db = dbHelper.getReadableDatabase();
		boolean isNeedClose = true;
		Cursor cursor = db.rawQuery("select * from MobileUploadImg where "
				+ condition, null);
		ArrayList<Object> MobileUploadImgDtos = BeanConvertHelper.cursor2Bean(cursor,
				MobileUploadImgDto.class);
		if (MobileUploadImgDtos != null && MobileUploadImgDtos.size() > 0) {
			for (int i = 0; i < MobileUploadImgDtos.size(); i++) {
				MobileUploadImgDtoList.add((MobileUploadImgDto) MobileUploadImgDtos
						.get(i));
			}
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return MobileUploadImgDtoList;
	}

	public MobileUploadImgDto queryImageByImagePath(String imagePath)
			throws Exception {
		String condition = "ImgPath=?";
		// Starts as an empty DTO, so a path with no match returns that empty object rather than
		// null.
		MobileUploadImgDto prpUploadImg = new MobileUploadImgDto();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = db.rawQuery("select * from MobileUploadImg where "
				+ condition, new String[] { String.valueOf(imagePath) });
		ArrayList<Object> MobileUploadImgDtoList = BeanConvertHelper.cursor2Bean(cursor,
				MobileUploadImgDto.class);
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

	/** 删除 */
	public void deleteByPath(String imgPath) {
		String condition = "ImgPath=?";
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// Deletes every row whose ImgPath equals the given path, using the same bound-argument
		// form as queryImageByImagePath.
		db.execSQL("delete from MobileUploadImg where " + condition,
				new Object[] { String.valueOf(imgPath) });
		if (isNeedClose) {
			db.close();
			db = null;
		}
	}

	/** 删除 */
	public void delete(String condition) {
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// The condition is appended as SQL text, so "1=1" clears the whole table.
		db.execSQL("delete from MobileUploadImg where " + condition);
		if (isNeedClose) {
			db.close();
			db = null;
		}
	}

	public List<MobileUploadImgDto> findAll() throws Exception {
		List<MobileUploadImgDto> MobileUploadImgDtos = new ArrayList<MobileUploadImgDto>();
		boolean isNeedClose = false;
		if (db == null) {
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = db.rawQuery("select * from MobileUploadImg ", null);
		ArrayList<Object> MobileUploadImgDtoList = BeanConvertHelper.cursor2Bean(cursor,
				MobileUploadImgDto.class);
		if (MobileUploadImgDtoList != null && MobileUploadImgDtoList.size() > 0) {
			for (int i = 0; i < MobileUploadImgDtoList.size(); i++) {
				MobileUploadImgDtos.add((MobileUploadImgDto) MobileUploadImgDtoList
						.get(i));
			}
		}
		cursor.close();
		if (isNeedClose) {
			db.close();
			db = null;
		}
		return MobileUploadImgDtos;
	}
}
