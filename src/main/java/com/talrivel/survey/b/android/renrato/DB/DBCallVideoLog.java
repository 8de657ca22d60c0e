/*
 * Stores and reads call/video log rows in the CallVideoLog table. On write, BeanConvertHelper
 * turns each CallVideoLog bean into column values; on read, it maps each result row back to a
 * bean. All methods share the db field. A database passed to the constructor is used as is and
 * never closed here. When the field is null, a method opens one from DBHelper, and every method
 * except insert closes it and resets the field before returning. Several methods take a condition
 * string that is pasted after WHERE, so callers pass a full SQL predicate.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivel.survey.b.android.renrato.model.CallVideoLog;

import java.util.ArrayList;
import java.util.List;

public class DBCallVideoLog {
	
	/**
	 * Null until a database is passed in or a method opens one. While it is non-null, every method
	 * reuses it and skips closing it.
	 */
	private SQLiteDatabase db = null;
	private DBHelper dbHelper;
	
	public DBCallVideoLog(Context context){
		dbHelper = new DBHelper(context);
	}
	
    /**
     * Sharing an open database lets several calls run on one connection. The caller must close it,
     * since no method here closes a database it did not open.
     */
    public DBCallVideoLog(Context context,SQLiteDatabase db){
		dbHelper = new DBHelper(context);
		this.db = db;
	}
	
	/**
	 * 插入通话视频log
	 * @param CallVideoLogDto
	 * @throws Exception
	 */
	public long insert(CallVideoLog CallVideoLogDto) throws Exception{
		// Returns the row ID from SQLiteDatabase.insert, or -1 if the row could not be inserted. A
		// database opened here stays in the field, so later calls on this instance reuse it and
		// leave it open.
		long resultCode;
		if(db == null)
			db = dbHelper.getWritableDatabase();
		resultCode = db.insert("CallVideoLog", null, BeanConvertHelper.translate2ContentValues(CallVideoLogDto));
		return resultCode;
	}
	
	/**
	 * 插入通话/视频信息log
	 * @param CallVideoLogList
	 * @throws Exception
	 */
	public void insertAll(List<CallVideoLog> CallVideoLogList) throws Exception { 
		// isNeedClose records whether this call opened the database, so only a connection opened
		// here is closed at the end.
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		
		// Each bean becomes one insert, and the result of each insert is ignored. An empty list
		// inserts nothing.
		for(CallVideoLog CallVideoLogDto : CallVideoLogList){
			db.insert("CallVideoLog", null, BeanConvertHelper.translate2ContentValues(CallVideoLogDto));
		}
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				// Resetting to null makes the next call open a fresh database instead of using the
				// closed one.
				db = null;
			}
		}
	}

    /**
     * 先删除该案件的log，再插入
     * @param CallVideoLogList
     * @param caseNo
     * @throws Exception
     */
    public void insertAll(List<CallVideoLog> CallVideoLogList,String caseNo) throws Exception {
        boolean isNeedClose = false;
        if(db == null){
            db = dbHelper.getWritableDatabase();
            isNeedClose = true;
        }
        // Removing this case's rows first stops a repeated save from duplicating them. Items are
        // then inserted as given, whatever CaseNo they carry, and an empty list just clears the
        // case.
        db.execSQL("delete from CallVideoLog where CaseNo = ?", new Object[]{caseNo});
        for(CallVideoLog CallVideoLogDto : CallVideoLogList){
            db.insert("CallVideoLog", null, BeanConvertHelper.translate2ContentValues(CallVideoLogDto));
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
		// condition is appended verbatim after WHERE. For example, "CaseNo = '123'" gives delete
		// from CallVideoLog where CaseNo = '123'.
		db.execSQL("delete from CallVideoLog where " + condition);
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * 全部删除
	 */
	public void deleteAll() {
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		
		// There is no WHERE clause, so every row in the table is removed.
		db.execSQL("delete from CallVideoLog");

		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
	}

    /*
    * 更新拨号结果
    * */
	public void updateCallResultByCaseNo(String condition) {
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// Marks matching rows with CallResultFlag 1, which sorts them ahead of rows with 0 in
		// findAll within the same Flag value.
		db.execSQL("update CallVideoLog set CallResultFlag=1 where " + condition);
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
	
    /*
    * 更新拨号结果为失败
    * */
	public void updateCallResultFailByCaseNo(String condition) {
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// Same condition handling as above, but it writes 0.
		db.execSQL("update CallVideoLog set CallResultFlag=0 where " + condition);
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
	
    /*
    * 更新拨号结果和本地标示
    * */
	public void updateCallResultAndFlagByCaseNo(String condition) {
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// Setting Flag as well as CallResultFlag moves these rows to the front of findAll's
		// ordering, which sorts on both columns descending.
		db.execSQL("update CallVideoLog set CallResultFlag=1, Flag=1 where " + condition);
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
	
	/*
	 * 更新拨号时间
	 */
	public void updateCallInputTime(String InputTimeParam, String condition) {
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// Only the new time is bound as an argument; condition is still inserted as raw SQL text.
		db.execSQL("update CallVideoLog set InputTime = ? where " + condition, new Object[]{InputTimeParam});
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
	
    /*
    * 更新拨号次数
    * */
	public void updateCountByCaseNo(int count,String n) {
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getWritableDatabase();
			isNeedClose = true;
		}
		// count is concatenated as an integer literal, so 3 gives set CallCount=3 where CaseNo =
		// ?. n is bound to that placeholder, so every row of that case gets the same count.
		db.execSQL("update CallVideoLog set CallCount="+count+" where CaseNo = ?", new Object[]{n});
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * Returns every row, ordered by Flag descending, then CallResultFlag descending, then
	 * InputTime ascending. For example, rows with (Flag, CallResultFlag) of (0, 1), (1, 0) and (1,
	 * 1) come back as (1, 1), (1, 0), (0, 1).
	 */
	public List<CallVideoLog> findAll() throws Exception{
		List<CallVideoLog> CallVideoLogs = new ArrayList<CallVideoLog>();
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		Cursor cursor = db.rawQuery("select * from CallVideoLog order by Flag desc, CallResultFlag desc, InputTime asc ", null);
		// cursor2Bean maps each cursor row to a CallVideoLog. A null or empty result leaves the
		// returned list empty rather than null.
		ArrayList<Object> CallVideoLogList = BeanConvertHelper.cursor2Bean(cursor, CallVideoLog.class);
		if(CallVideoLogList != null && CallVideoLogList.size() > 0){
			for(int i = 0; i < CallVideoLogList.size(); i++){
				CallVideoLogs.add((CallVideoLog)CallVideoLogList.get(i));
			}
		}
		cursor.close();
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
		return CallVideoLogs;
	}

	/**
	 * 按条件查询
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public List<CallVideoLog> findByCondition(String condition) throws Exception{
		List<CallVideoLog> CallVideoLogs = new ArrayList<CallVideoLog>();
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		// Uses the same mapping as findAll, but filtered by the raw predicate and with no ORDER
		// BY.
		Cursor cursor = db.rawQuery("select * from CallVideoLog where " + condition,null);
		
		ArrayList<Object> CallVideoLogList = BeanConvertHelper.cursor2Bean(cursor, CallVideoLog.class);
		if(CallVideoLogList != null && CallVideoLogList.size() > 0){
			for(int i = 0; i < CallVideoLogList.size(); i++){
				CallVideoLogs.add((CallVideoLog)CallVideoLogList.get(i));
			}
		}
		cursor.close();
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
		return CallVideoLogs;
	}
	
	/**
	 * 按CaseNo查询，返回第一条
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public CallVideoLog findByCaseNo(String condition) throws Exception{
		List<CallVideoLog> CallVideoLogs = new ArrayList<CallVideoLog>();
		CallVideoLog CallVideoLogDto = null;
		boolean isNeedClose = false;
		if(db == null){
			db = dbHelper.getReadableDatabase();
			isNeedClose = true;
		}
		// Despite the parameter name, condition is a full predicate such as "CaseNo = '123'", not
		// a bare case number.
		Cursor cursor = db.rawQuery("select * from CallVideoLog where " + condition,null);
		
		ArrayList<Object> CallVideoLogList = BeanConvertHelper.cursor2Bean(cursor, CallVideoLog.class);
		if(CallVideoLogList != null && CallVideoLogList.size() > 0){
			for(int i = 0; i < CallVideoLogList.size(); i++){
				// The result is the first mapped row, or null when nothing matches.
				CallVideoLogDto = (CallVideoLog)CallVideoLogList.get(0);
			}
		}
		cursor.close();
		if(isNeedClose){
			if(db.isOpen()){
				db.close();
				db = null;
			}
		}
		return CallVideoLogDto;
	}

}
