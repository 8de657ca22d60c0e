/*
 * Keeps upload records in the CaseUploadInfo table. It inserts one row per CaseUploadInfoDto and
 * deletes or looks up rows by a WHERE predicate the caller writes. When the db field is null, each
 * method opens a database and closes it before returning. A database passed to the constructor is
 * used and left open.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.CaseUploadInfoDto;

import java.util.ArrayList;

public class DBCaseUploadInfo {
	private SQLiteDatabase db = null;
	private DBHelper dbHelper;
	@SuppressWarnings("unused")
	private Context context;
	public DBCaseUploadInfo(Context context){
		dbHelper = new DBHelper(context);
	}
	
	public DBCaseUploadInfo(Context context,SQLiteDatabase db){
		dbHelper = new DBHelper(context);
		this.db = db;
	}
	
	/**
	 * 插入上传信息
	 * @param caseUploadInfoDto
	 * @throws Exception
	 */
	public long insert(CaseUploadInfoDto caseUploadInfoDto) throws Exception { 
		boolean isNeedClose = false;
		long  resultCode;
		if(db == null)
		{
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}

			// Returns the row ID, or -1 if the row is rejected. Unlike insert in the other DB
			// classes, this one closes a database it opened.
			resultCode = db.insert("CaseUploadInfo", null, BeanConvertHelper.translate2ContentValues(caseUploadInfoDto));
		if(isNeedClose){
			db.close();
			db = null;
		}
		return resultCode;
	}

	/**
	 * 按条件删除
	 * @param condition
	 */
	public void deleteByPath(String condition) {
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getWritableDatabase();
			isNeedClose = true ;
		}
		// condition is not limited to a path; any predicate text is appended verbatim after WHERE.
		db.execSQL("delete from CaseUploadInfo where " + condition);
		
		if(isNeedClose){
			db.close();
			db = null;
		}
		
	}

	/**
	 * 按条件查询
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public CaseUploadInfoDto findNameByCondition(String condition) throws Exception{
		CaseUploadInfoDto caseUploadInfoDto = null;
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		// Maps every matching row, but only the first is returned, or null when nothing matches.
		Cursor cursor = db.rawQuery("select * from CaseUploadInfo where " + condition, null);
		ArrayList<Object> CaseUploadInfoDtoLsit = BeanConvertHelper.cursor2Bean(cursor, CaseUploadInfoDto.class);
		if(CaseUploadInfoDtoLsit != null && CaseUploadInfoDtoLsit.size() > 0){
			for(int i = 0; i < CaseUploadInfoDtoLsit.size(); i++){
				caseUploadInfoDto = (CaseUploadInfoDto)CaseUploadInfoDtoLsit.get(0);
			}
		}
		cursor.close();
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
		return caseUploadInfoDto;
	}

}
