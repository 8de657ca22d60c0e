/*
 * Stores and queries MobileUploadImgDto records in the UploadFile table via DBHelper and
 * BeanConvertHelper. In insert, insertAll, deleteByPath and findNameByCondition, a method that had
 * to open its own database closes it and resets db to null before returning, so the next call
 * opens again. In those methods, a handle supplied through the second constructor is used and left
 * open. queryImageByCondition always opens its own readable handle and closes it at the end.
 * Conditions are raw SQL predicates added after "where"; only deleteByPath binds its value as a
 * parameter.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;

import java.util.ArrayList;
import java.util.List;

public class DBUploadFile
{
	private DBHelper dbHelper;
	private Context context;
	private SQLiteDatabase db = null;
	
	public DBUploadFile(Context context)
	{
		this.dbHelper = new DBHelper(context);
	}
	
	public DBUploadFile(Context context,SQLiteDatabase db)
	{
		this.dbHelper = new DBHelper(context);
		this.db  = db;
	}

	/**
	 * Returns the new row id, or -1 if the insert fails; a handle opened here is closed and
	 * cleared before returning.
	 */
	public long insert(MobileUploadImgDto mobileUploadImgDto) throws Exception
	{
		boolean isNeedClose = false;
		if (db == null)
		{
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}		
		long resultCode = db.insert("UploadFile", null, BeanConvertHelper
					.translate2ContentValues(mobileUploadImgDto));
		
		if (isNeedClose)
		{
			db.close();
			db = null;
		}
		return resultCode;
	}
	
	/**
	 * Each DTO is a separate insert with no enclosing transaction, and the per-row results are
	 * discarded; an empty list just opens and closes the database.
	 */
	public void insertAll(List<MobileUploadImgDto> mobileUploadImgDtoList) throws Exception
	{	
		boolean isNeedClose = false;
		if (db == null)
		{
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		
		for(MobileUploadImgDto mobileUploadImgDto : mobileUploadImgDtoList)
		{
			db.insert("UploadFile", null, BeanConvertHelper
					.translate2ContentValues(mobileUploadImgDto));	
		}
		if (isNeedClose)
		{
			db.close();
			db = null;
		}
	}

	public List<MobileUploadImgDto> queryImageByCondition(String condition) throws Exception
	{
		List<MobileUploadImgDto> MobileUploadImgDtoList = new ArrayList<MobileUploadImgDto>();
	
		if (db != null)
		{
			db = null;
		}
			db = dbHelper.getReadableDatabase();
		
		// Always true here because this method opened its own handle just above, so that handle is
		// closed and db cleared before returning.
		boolean isNeedClose = true;
		Cursor cursor = db.rawQuery("select * from UploadFile where " + condition, null);
		ArrayList<Object> MobileUploadImgDtos = BeanConvertHelper.cursor2Bean(cursor,
				MobileUploadImgDto.class);
		if (MobileUploadImgDtos != null && MobileUploadImgDtos.size() > 0)
		{
			for (int i = 0; i < MobileUploadImgDtos.size(); i++)
			{
				MobileUploadImgDtoList.add((MobileUploadImgDto) MobileUploadImgDtos.get(i));
			}
		}
		cursor.close();
		if (isNeedClose)
		{
			db.close();
			db = null;
		}
		return MobileUploadImgDtoList;
	}
	public void deleteByPath(String  imgPath)
	{	
		// The ? placeholder is bound by execSQL, so imgPath needs no quoting; every row whose
		// ImgPath equals it exactly is deleted.
		String condition = "ImgPath=?";
		
		boolean isNeedClose = false;
		if (db == null)
		{
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		db.execSQL("delete from UploadFile where " + condition, new Object[] { imgPath });
		if (isNeedClose)
		{
			db.close();
			db = null;
		}
	}
	
	/**
	 * Returns the first row matching the raw condition, or null when nothing matches.
	 */
	public MobileUploadImgDto findNameByCondition(String condition) throws Exception
	{
		MobileUploadImgDto mobileUploadImgDto = null;
		boolean isNeedClose = false;
		if (db == null)
		{
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}

		Cursor cursor = db.rawQuery("select * from UploadFile where " + condition, null);
		ArrayList<Object> MobileUploadImgDtoList = BeanConvertHelper.cursor2Bean(cursor,
				MobileUploadImgDto.class);
		if (MobileUploadImgDtoList != null && MobileUploadImgDtoList.size() > 0)
		{
			mobileUploadImgDto = (MobileUploadImgDto) MobileUploadImgDtoList.get(0);
		}
		cursor.close();
		if (isNeedClose)
		{
			// The isOpen check skips close on a handle that is already closed; db is cleared only
			// inside this branch.
			if(db.isOpen())
			{
				
				db.close();
				db = null;
			}
			
		}
		return mobileUploadImgDto;
	}
}
