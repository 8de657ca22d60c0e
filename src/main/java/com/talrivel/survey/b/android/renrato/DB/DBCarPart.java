/*
 * Persists CarPart beans in the CarPart table and reads them back. Writes convert beans with
 * BeanConvertHelper.translate2ContentValues, and reads map cursor rows with cursor2Bean. A
 * database supplied to the constructor is reused and never closed. One opened by a method is
 * closed before return, except in insert, which keeps it in the db field. Conditions are passed as
 * SQL predicate text.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.CarPart;

import java.util.ArrayList;
import java.util.List;

public class DBCarPart {
	private SQLiteDatabase db = null;
	private DBHelper dbHelper;
	@SuppressWarnings("unused")
	private Context context;
	public DBCarPart(Context context){
		dbHelper = new DBHelper(context);
	}
	
	public DBCarPart(Context context,SQLiteDatabase db){
		dbHelper = new DBHelper(context);
		this.db = db;
	}
	
	/**
	 * 插入车辆部件
	 * @param carPartDto
	 * @throws Exception
	 */
	public long insert(CarPart carPartDto) throws Exception { 
		long resultCode;
		if(db == null)
			db = dbHelper.getWritableDatabase();
		// Returns the new row ID, or -1 on failure. A database opened here stays in the field for
		// later calls.
		resultCode = db.insert("CarPart", null, BeanConvertHelper.translate2ContentValues(carPartDto));
		return resultCode;
	}
	
	/**
	 * 批量插入车辆部件
	 * @param carPartList
	 * @throws Exception
	 */
	public void insertAll(List<CarPart> carPartList) throws Exception { 
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// Performs one insert per part and ignores each insert's result. An empty list inserts
		// nothing.
		for(CarPart carPartDto : carPartList){
			db.insert("CarPart", null, BeanConvertHelper.translate2ContentValues(carPartDto));
		}
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
	}

	/**
	 * 先删除该案件的车辆部件，再批量插入
	 * @param carPartList
	 * @param CaseNo
	 * @throws Exception
	 */
	public void insertAll(List<CarPart> carPartList,String CaseNo) throws Exception {
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// Clears the case's parts before inserting, so saving a case again replaces its list. An
		// empty list leaves the case with no parts.
		db.execSQL("delete from CarPart where CaseNo = ?", new Object[]{CaseNo});
		for(CarPart carPartDto : carPartList){
			db.insert("CarPart", null, BeanConvertHelper.translate2ContentValues(carPartDto));
		}
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
	}

	/**
	 * 按条件删除
	 * @param condition
	 */
	public void deleteByCondition(String condition) {
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// The predicate text is appended as is after WHERE.
		db.execSQL("delete from CarPart where " + condition);
		if(isNeedClose){
			// Closes the database without the isOpen check that findAll uses.
			db.close();
			db = null;
		}
	}
	
	/**
	 * 查询全部
	 * @return
	 * @throws Exception
	 */
	public List<CarPart> findAll() throws Exception{
		List<CarPart> carParts = new ArrayList<CarPart>();
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		// With no ORDER BY, rows come back in whatever order SQLite returns them.
		Cursor cursor = db.rawQuery("select * from CarPart ", null);
		ArrayList<Object> CarPartList = BeanConvertHelper.cursor2Bean(cursor, CarPart.class);
		if(CarPartList != null && CarPartList.size() > 0){
			for(int i = 0; i < CarPartList.size(); i++){
				carParts.add((CarPart)CarPartList.get(i));
			}
		}
		cursor.close();
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
		return carParts;
	}
	
	/**
	 * 按条件查询
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public List<CarPart> findByCondition(String condition) throws Exception{
		List<CarPart> CarParts = new ArrayList<CarPart>();
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		// Returns an empty list, never null, when nothing matches.
		Cursor cursor = db.rawQuery("select * from CarPart where " + condition, null);
		ArrayList<Object> CarPartList = BeanConvertHelper.cursor2Bean(cursor, CarPart.class);
		if(CarPartList != null && CarPartList.size() > 0){
			for(int i = 0; i < CarPartList.size(); i++){
				CarParts.add((CarPart)CarPartList.get(i));
			}
		}
		cursor.close();
		if(isNeedClose){ 
			db.close();
			db = null;
		}
		return CarParts;
	}
	
}
