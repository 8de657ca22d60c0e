/*
 * Reads and writes rows of the PrpMobileSendMessage table through a DBHelper, using
 * BeanConvertHelper to map between rows and MobileSendMessageDto objects. A method opens a
 * database from the helper only when the db field is still null. It then stores that handle in the
 * field, so every later call on the same instance reuses it. The condition-based queries and the
 * delete append the caller's text verbatim after "where", so callers pass a complete SQL predicate
 * with values already quoted. Rows come back from cursor2Bean as an untyped list and are cast one
 * by one into typed lists.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.MobileSendMessageDto;

import java.util.ArrayList;
import java.util.List;

public class DBPrpMobileSendMessage
{
	private DBHelper dbHelper;
	private Context context;
	/**
	 * Shared handle. It is null until the second constructor supplies it or a method opens one,
	 * and from then on every method on this instance reuses it.
	 */
	private SQLiteDatabase db = null;
	
	public DBPrpMobileSendMessage(Context context)
	{
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * A non-null db passed here makes every method use it instead of asking the helper for one.
	 */
	public DBPrpMobileSendMessage(Context context,SQLiteDatabase db)
	{
		this.dbHelper = new DBHelper(context);
		this.db  = db;
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, or -1 if the insert fails;
	 * translate2ContentValues turns the DTO's fields into column values.
	 */
	public long insert(MobileSendMessageDto mobileSendMessageDto) throws Exception
	{	
		if (db == null)
		{
			db = dbHelper.getWritableDatabase();
		}
		
		return db.insert("PrpMobileSendMessage", null, BeanConvertHelper
				.translate2ContentValues(mobileSendMessageDto));
	}

	/**
	 * condition is raw SQL placed after "where", so it must be a whole predicate such as "Uuid =
	 * 'abc'" with any quotes inside values doubled.
	 */
	public void deleteByCondition(String condition)
	{	
		if (db == null)
		{
			db = dbHelper.getWritableDatabase();
		}
		
		db.execSQL("delete from PrpMobileSendMessage where " + condition);
	}

	public List<MobileSendMessageDto> findByCondition(String condition) throws Exception
	{
		List<MobileSendMessageDto> mobileSendMessageDtoList = new ArrayList<MobileSendMessageDto>();

		// Records whether this call opened the database itself rather than reusing a handle it
		// already had.
		boolean isNeedClose = false;
		if (db == null)
		{
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}

		Cursor cursor = db.rawQuery("select * from PrpMobileSendMessage where " + condition, null);
		// cursor2Bean yields Objects; the loop casts each one to the DTO, so a null or empty
		// result still returns an empty list, not null.
		ArrayList<Object> mobileSendMessageDtos = BeanConvertHelper.cursor2Bean(cursor,
				MobileSendMessageDto.class);
		if (mobileSendMessageDtos != null && mobileSendMessageDtos.size() > 0)
		{
			for (int i = 0; i < mobileSendMessageDtos.size(); i++)
			{
				mobileSendMessageDtoList.add((MobileSendMessageDto) mobileSendMessageDtos.get(i));
			}
		}
		cursor.close();
		if (isNeedClose)
		{
			db.isOpen();
		}
		return mobileSendMessageDtoList;
	}

	/**
	 * Returns only the first matching row, or null when none match; which row is first depends on
	 * SQLite's order unless the condition ends with an order by clause.
	 */
	public MobileSendMessageDto findNameByCondition(String condition) throws Exception
	{
		MobileSendMessageDto mobileSendMessageDto = null;
		boolean isNeedClose = false;
		if (db == null)
		{
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}

		Cursor cursor = db.rawQuery("select * from PrpMobileSendMessage where " + condition, null);
		ArrayList<Object> MobileSendMessageDtoList = BeanConvertHelper.cursor2Bean(cursor,
				MobileSendMessageDto.class);
		if (MobileSendMessageDtoList != null && MobileSendMessageDtoList.size() > 0)
		{
			mobileSendMessageDto = (MobileSendMessageDto) MobileSendMessageDtoList.get(0);
		}
		cursor.close();
		if (isNeedClose)
		{
			db.isOpen();
		}
		return mobileSendMessageDto;
	}

	public List<MobileSendMessageDto> findAll() throws Exception
	{
		List<MobileSendMessageDto> mobileSendMessageDtos = new ArrayList<MobileSendMessageDto>();

		boolean isNeedClose = false;
		if (db == null)
		{
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}

		// No where clause, so every row in the table is returned in SQLite's order.
		Cursor cursor = db.rawQuery("select * from PrpMobileSendMessage ", null);
		ArrayList<Object> MobileSendMessageDtoList = BeanConvertHelper.cursor2Bean(cursor,
				MobileSendMessageDto.class);
		if (MobileSendMessageDtoList != null && MobileSendMessageDtoList.size() > 0)
		{
			for (int i = 0; i < MobileSendMessageDtoList.size(); i++)
			{
				mobileSendMessageDtos.add((MobileSendMessageDto) MobileSendMessageDtoList.get(i));
			}
		}
		cursor.close();
		if (isNeedClose)
		{
			db.isOpen();
		}
		return mobileSendMessageDtos;
	}	
	
	public List<MobileSendMessageDto> findAllBySendTime() throws Exception
	{
		List<MobileSendMessageDto> mobileSendMessageDtoList = new ArrayList<MobileSendMessageDto>();

		boolean isNeedClose = false;
		if (db == null)
		{
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}

		// Newest SendTime first; rows with equal SendTime come back in no guaranteed order.
		Cursor cursor = db.rawQuery("select * from PrpMobileSendMessage Order By SendTime Desc", null);
		ArrayList<Object> mobileSendMessageDtos = BeanConvertHelper.cursor2Bean(cursor,
				MobileSendMessageDto.class);
		if (mobileSendMessageDtos != null && mobileSendMessageDtos.size() > 0)
		{
			for (int i = 0; i < mobileSendMessageDtos.size(); i++)
			{
				mobileSendMessageDtoList.add((MobileSendMessageDto) mobileSendMessageDtos.get(i));
			}
		}
		cursor.close();
		if (isNeedClose)
		{
			db.isOpen();
		}
		return mobileSendMessageDtoList;
	}
	
	/**
	 * Marks the message read by setting IsRead to "1" on the caller's object first, then rewriting
	 * every column of the row whose Uuid matches.
	 */
	public void updateIsRead (MobileSendMessageDto mobileSendMessage)
	{
		if (db == null)
		{
			db = dbHelper.getReadableDatabase();
		}
		mobileSendMessage.setIsRead("1");
		try
		{
			db.update("PrpMobileSendMessage", BeanConvertHelper
					.translate2ContentValues(mobileSendMessage), "Uuid= ?", new String[] { mobileSendMessage.getUuid() });
		}
		catch (Exception e)
		{
			// Errors are only printed and not rethrown, so the caller cannot tell whether the row
			// changed even though its DTO already says "1".
			e.printStackTrace();
		}
	}
}
