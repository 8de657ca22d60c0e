/*
 * Reads and writes case records in the PrpMCaseInfo table, keyed by caseNo. BeanConvertHelper
 * converts CaseInfoDto beans to and from rows. The db field is shared: a database passed to the
 * constructor is reused, and when the field is null a method opens one. Only
 * updateCaseStatusByCaseNo and the find methods close what they opened. insert, insertAll,
 * deleteByCondition and update keep it in the field, so later calls on the instance reuse that
 * connection and leave it open.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;

import java.util.ArrayList;
import java.util.List;

public class DBCaseInfo {
	private SQLiteDatabase db = null;
	private DBHelper dbHelper;
	private Context context;
	public DBCaseInfo(Context context){
		dbHelper = new DBHelper(context);
	}
	
	public DBCaseInfo(Context context,SQLiteDatabase db){
		dbHelper = new DBHelper(context);
		this.db = db;
	}
	
	/**
	 * 插入案件信息
	 * @param caseinfo
	 * @throws Exception
	 */
	public long insert(CaseInfoDto caseinfo) throws Exception { 
		long resultCode;
		if(db == null)
			db = dbHelper.getWritableDatabase();

			// Returns the row ID, or -1 when the insert fails.
			resultCode = db.insert("PrpMCaseInfo", null, BeanConvertHelper.translate2ContentValues(caseinfo));
		return resultCode;
	}
	/**
	 * 批量插入案件信息，数据库保持打开
	 * @param PrpMScaseList
	 * @throws Exception
	 */
	public void insertAll(List<CaseInfoDto> PrpMScaseList) throws Exception { 
		// The connection opened here stays in db for follow-up calls on this instance.
		if(db == null){
			db = dbHelper.getWritableDatabase();
		}

			// Each DTO is inserted separately. An empty list opens the database but inserts
			// nothing.
			for(CaseInfoDto prpmCaseInfo : PrpMScaseList){
				db.insert("PrpMCaseInfo", null, BeanConvertHelper.translate2ContentValues(prpmCaseInfo));
			}
	}

	/**
	 * 按条件删除
	 * @param condition
	 */
	public void deleteByCondition(String condition) {
		if(db == null){
			db = dbHelper.getWritableDatabase();
		}
		
		// condition is raw SQL appended after WHERE, for example "caseNo = '123'".
		db.execSQL("delete from PrpMCaseInfo where " + condition);
	}

	
	/** 按条件更新
	 * @param CaseStatus
	 */
	public void updateCaseStatusByCaseNo(String CaseStatus,String n) {
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// Both the new status and the case number are bound as arguments, so neither needs
		// quoting.
		db.execSQL("update PrpMCaseInfo set CaseStatus = ? where caseNo = ?", new Object[]{CaseStatus, n});
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
	
	public void update(CaseInfoDto prpmCaseInfo) throws Exception {
		if(db == null)
			db = dbHelper.getWritableDatabase();
		
		// Every column produced from the DTO overwrites the stored row whose caseNo matches
		// getCaseNo(). If no row matches, nothing changes and no row is added.
		db.update("PrpMCaseInfo", BeanConvertHelper.translate2ContentValues(prpmCaseInfo), "caseNo = ?", new String[]{prpmCaseInfo.getCaseNo()});
	}

	/**
	 * 按主键查询
	 * @param DbBizNo
	 * @return
	 * @throws Exception
	 */
	public CaseInfoDto findByPK(String DbBizNo) throws Exception{
		CaseInfoDto prpmCaseInfo = null;
		boolean isNeed = false;
		if(db == null)
		{
			// This read opens the writable database, unlike the other find methods.
			db = dbHelper.getWritableDatabase();
			isNeed = true;
		}
		// caseNo is bound as a parameter. The first mapped row is returned, or null when the
		// number is not stored.
		Cursor cursor = db.rawQuery("select * from PrpMCaseInfo where caseNo = ?", new String[]{DbBizNo});
		ArrayList<Object> PrpMScaseList = BeanConvertHelper.cursor2Bean(cursor, CaseInfoDto.class);
		
		if(PrpMScaseList != null && PrpMScaseList.size() > 0){
			for(int i = 0; i < PrpMScaseList.size(); i++){
				prpmCaseInfo = (CaseInfoDto)PrpMScaseList.get(0);
			}
		}
		cursor.close();
		if(isNeed){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
		return prpmCaseInfo;
	}

	
	/**
	 * 查询全部
	 * @return
	 * @throws Exception
	 */
	public List<CaseInfoDto> findAll() throws Exception{
		List<CaseInfoDto> PrpmCaseInfos = new ArrayList<CaseInfoDto>();
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		// Unfiltered and unordered, so it returns every stored case.
		Cursor cursor = db.rawQuery("select * from PrpMCaseInfo ", null);
		ArrayList<Object> PrpMScaseList = BeanConvertHelper.cursor2Bean(cursor, CaseInfoDto.class);
		if(PrpMScaseList != null && PrpMScaseList.size() > 0){
			for(int i = 0; i < PrpMScaseList.size(); i++){
				PrpmCaseInfos.add((CaseInfoDto)PrpMScaseList.get(i));
			}
		}
		cursor.close();
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
		return PrpmCaseInfos;
	}
	
	/**
	 * 按条件查询
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public List<CaseInfoDto> findByCondition(String condition) throws Exception{
		List<CaseInfoDto> PrpmCaseInfos = new ArrayList<CaseInfoDto>();
		boolean isNeed = false;
		 if (db == null) {
	            db = dbHelper.getReadableDatabase();
	            isNeed = true;
	        }
		// Returns all matching cases, or an empty list.
		Cursor cursor = db.rawQuery("select * from PrpMCaseInfo where " + condition, null);
		ArrayList<Object> PrpMScaseList = BeanConvertHelper.cursor2Bean(cursor, CaseInfoDto.class);
		if(PrpMScaseList != null && PrpMScaseList.size() > 0){
			for(int i = 0; i < PrpMScaseList.size(); i++){
				PrpmCaseInfos.add((CaseInfoDto)PrpMScaseList.get(i));
			}
		}
		cursor.close();
		 if (isNeed) {
	            if (db.isOpen()) {
	            	db.close();
	                db = null;
	            }
	        }
		return PrpmCaseInfos;
	}
	
	/**
	 * 按条件查询
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public CaseInfoDto findNameByCondition(String condition) throws Exception{
		CaseInfoDto prpmCaseInfo = null;
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		// Despite the method name, whole rows are mapped. Only the first match is returned, or
		// null if there is none.
		Cursor cursor = db.rawQuery("select * from PrpMCaseInfo where " + condition, null);
		ArrayList<Object> PrpMScaseList = BeanConvertHelper.cursor2Bean(cursor, CaseInfoDto.class);
		if(PrpMScaseList != null && PrpMScaseList.size() > 0){
			for(int i = 0; i < PrpMScaseList.size(); i++){
				prpmCaseInfo = (CaseInfoDto)PrpMScaseList.get(0);
			}
		}
		cursor.close();
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
		return prpmCaseInfo;
	}

}
