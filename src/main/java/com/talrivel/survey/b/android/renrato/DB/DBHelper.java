/*
 * Defines the local SQLite database file and its schema on top of Android's SQLiteOpenHelper. When
 * the file does not exist yet, the constructor opens and closes it once, which makes the framework
 * run onCreate. onCreate builds the statements for thirteen tables as strings and executes them in
 * one pass. When the version stored in an existing file is lower than VERSION, the framework calls
 * onUpgrade instead, and that rebuilds only the case info table. The DAO classes in this package
 * each construct their own DBHelper and open readable or writable connections from it.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * File name under the app's database directory. The constructor checks this same name through
	 * getDatabasePath, so the two uses must stay equal.
	 */
	public  static final String DBNAME = "amobilesurvey.db";
	/**
	 * Schema version compared with the one stored in the file. Raising it makes the next open of
	 * an older file run onUpgrade, while a fresh file goes straight to onCreate and is stamped
	 * with this version.
	 */
	public static final int VERSION = 3;
	private SQLiteDatabase sqlDb;
	
	public DBHelper(Context context){
		super(context, DBHelper.DBNAME, null, DBHelper.VERSION);
		// Resolves where the framework keeps DBNAME for this app, without opening or creating
		// anything.
		File path = context.getDatabasePath(DBHelper.DBNAME);
		
		// A connection is opened here only when the file is absent; later constructions do no disk
		// work beyond this existence check.
		if(!path.exists()){
			// Opening writable makes SQLiteOpenHelper create the file and run onCreate inside a
			// transaction. If a statement fails, the exception leaves this constructor and the
			// stored version stays 0, so a later open runs onCreate again.
			getWritableDatabase();
			// Closing right away means callers start from a closed helper and open their own
			// connection as they need it.
			close();
		}
	}
	/**
	 * The framework calls this only for a file whose stored version is 0. Every statement uses "if
	 * not exists", so any table that is already present keeps its schema and rows while the
	 * missing ones are added.
	 */
	public void onCreate(SQLiteDatabase db) {
		// Case header table. ID is declared INTEGER and named in a single-column PRIMARY KEY,
		// which makes it SQLite's rowid alias, so an insert without ID gets the next number
		// automatically; the same holds for every table below keyed on ID alone.
		StringBuffer PrpMSCaseInfoCreate= new StringBuffer();
		PrpMSCaseInfoCreate.append("create table if not exists  ");
		PrpMSCaseInfoCreate.append("PrpMCaseInfo");
		PrpMSCaseInfoCreate.append("(");
		PrpMSCaseInfoCreate.append("ID INTEGER");
		// SQLite does not enforce sizes such as TEXT(50): a longer string is stored whole, and the
		// type name only sets TEXT affinity.
		PrpMSCaseInfoCreate.append(",Uuid  TEXT(50) NOT NULL");
		PrpMSCaseInfoCreate.append(",CaseNo  TEXT(50) NOT NULL");
		PrpMSCaseInfoCreate.append(",LicenseNo TEXT(50) NOT NULL");
		PrpMSCaseInfoCreate.append(",UserName TEXT(50) NOT NULL");
		PrpMSCaseInfoCreate.append(",Contact TEXT(50) NOT NULL");
		PrpMSCaseInfoCreate.append(",ContactPhone TEXT(50) NOT NULL");
		PrpMSCaseInfoCreate.append(",DamagePlace  TEXT(200) NOT NULL");
		PrpMSCaseInfoCreate.append(",SurveyPlace  TEXT(200) NOT NULL");
		// A declared type of date gives NUMERIC affinity, so text that does not read as a number
		// is kept as text.
		PrpMSCaseInfoCreate.append(",DamageDate  date");
		// number(n) also gives NUMERIC affinity, so a value supplied as a digit string is stored
		// as a number rather than as text.
		PrpMSCaseInfoCreate.append(",MobileUser  number(10) NOT NULL");
		PrpMSCaseInfoCreate.append(",LoginMobile number(20) NOT NULL");//此次登录的移动电话号码
		PrpMSCaseInfoCreate.append(",CaseStatus number(10) NOT NULL");
		PrpMSCaseInfoCreate.append(",LossStatus number(10) NOT NULL");
		PrpMSCaseInfoCreate.append(",DelegateReamrk TEXT(10) NOT NULL");
		PrpMSCaseInfoCreate.append(",ReUploadFlag TEXT(10) NOT NULL");
		PrpMSCaseInfoCreate.append(",SkillID TEXT(10) NOT NULL");
		PrpMSCaseInfoCreate.append(",Vcid TEXT(10) NOT NULL");
		// Apart from DamageDate, every column above is NOT NULL, so each insert must supply all of
		// them; otherwise SQLite rejects the row and SQLiteDatabase.insert returns -1.
		PrpMSCaseInfoCreate.append(",FinishCaseTimeTemp TEXT(50)");
		PrpMSCaseInfoCreate.append(",AgtID TEXT(50)");
		PrpMSCaseInfoCreate.append(",PRIMARY KEY (ID)");
		PrpMSCaseInfoCreate.append(")");
		
		// Image and media upload records, read and written by DBImage. Its column list matches
		// UploadFile below one for one.
		StringBuffer MobileUploadImgCreate= new StringBuffer();
		MobileUploadImgCreate.append("create table if not exists  ");
		MobileUploadImgCreate.append("MobileUploadImg");
		MobileUploadImgCreate.append("(");
		MobileUploadImgCreate.append("ID INTEGER");
		MobileUploadImgCreate.append(",CaseUuid  TEXT(50) NOT NULL");
		MobileUploadImgCreate.append(",CaseNo  TEXT(50) NOT NULL");
		MobileUploadImgCreate.append(",UploadTime  date");
		MobileUploadImgCreate.append(",UseCode  TEXT(50) NOT NULL");
		MobileUploadImgCreate.append(",Mobile  TEXT(50) NOT NULL");
		MobileUploadImgCreate.append(",LicenseNo  TEXT(50) NOT NULL");
		MobileUploadImgCreate.append(",ShotTime date");
		MobileUploadImgCreate.append(",StartTime TEXT(20)");
		MobileUploadImgCreate.append(",EndTime TEXT(20)");
		MobileUploadImgCreate.append(",FileSize TEXT(20)");
		MobileUploadImgCreate.append(",ShotPlace TEXT(50) NOT NULL");
		MobileUploadImgCreate.append(",UploadFlag  TEXT(2) NOT NULL");
		MobileUploadImgCreate.append(",SupplyFlag  TEXT(2) ");
		MobileUploadImgCreate.append(",ImgName TEXT(200) NOT NULL");
		MobileUploadImgCreate.append(",ImgPath TEXT(200) NOT NULL");
		MobileUploadImgCreate.append(",LockFlag TEXT(50) NOT NULL");
		MobileUploadImgCreate.append(",ImgType TEXT(10) ");
		MobileUploadImgCreate.append(",FileFlag TEXT(10) ");
		MobileUploadImgCreate.append(",VideoThumbnailpath TEXT(50) ");
		MobileUploadImgCreate.append(",SouceId TEXT(10) ");
		MobileUploadImgCreate.append(",NeedHttpUpload TEXT(10) ");
		MobileUploadImgCreate.append(",Duration TEXT(10) ");
		MobileUploadImgCreate.append(",Flag TEXT(50) ");
		MobileUploadImgCreate.append(",Remark TEXT(500)");
		MobileUploadImgCreate.append(",PRIMARY KEY (ID)");
		MobileUploadImgCreate.append(")");

		// Repeats the column list, types and constraints of MobileUploadImg exactly, under another
		// table name.
		StringBuffer UploadFileCreate= new StringBuffer();
		UploadFileCreate.append("create table if not exists  ");
		UploadFileCreate.append("UploadFile");
		UploadFileCreate.append("(");
		UploadFileCreate.append("ID INTEGER");
		UploadFileCreate.append(",CaseUuid  TEXT(50) NOT NULL");
		UploadFileCreate.append(",CaseNo  TEXT(50) NOT NULL");
		UploadFileCreate.append(",UploadTime  date");
		UploadFileCreate.append(",UseCode  TEXT(50) NOT NULL");
		UploadFileCreate.append(",Mobile  TEXT(50) NOT NULL");
		UploadFileCreate.append(",LicenseNo  TEXT(50) NOT NULL");
		UploadFileCreate.append(",ShotTime date");
		UploadFileCreate.append(",StartTime TEXT(20)");
		UploadFileCreate.append(",EndTime TEXT(20)");
		UploadFileCreate.append(",FileSize TEXT(20)");
		UploadFileCreate.append(",ShotPlace TEXT(50) NOT NULL");
		UploadFileCreate.append(",UploadFlag  TEXT(2) NOT NULL");
		UploadFileCreate.append(",SupplyFlag  TEXT(2) ");
		UploadFileCreate.append(",ImgName TEXT(200) NOT NULL");
		UploadFileCreate.append(",ImgPath TEXT(200) NOT NULL");
		UploadFileCreate.append(",LockFlag TEXT(50) NOT NULL");
		UploadFileCreate.append(",ImgType TEXT(10) ");
		UploadFileCreate.append(",FileFlag TEXT(10) ");
		UploadFileCreate.append(",VideoThumbnailpath TEXT(50) ");
		UploadFileCreate.append(",SouceId TEXT(10) ");
		UploadFileCreate.append(",NeedHttpUpload TEXT(10) ");
		UploadFileCreate.append(",Duration TEXT(10) ");
		UploadFileCreate.append(",Flag TEXT(50) ");
		UploadFileCreate.append(",Remark TEXT(500)");
		UploadFileCreate.append(",PRIMARY KEY (ID)");
		UploadFileCreate.append(")");
		
		// Per-case upload progress. TotalCount and UploadCount are TEXT columns, so SQL compares
		// them as text, where '10' < '9' is true unless a query casts them.
		StringBuffer CaseUploadInfo= new StringBuffer();
		CaseUploadInfo.append("create table if not exists  ");
		CaseUploadInfo.append("CaseUploadInfo");
		CaseUploadInfo.append("(");
		CaseUploadInfo.append("ID INTEGER");
		// Unlike the upload tables, CaseUuid here may be NULL, so a row can be written with only
		// CaseNo.
		CaseUploadInfo.append(",CaseUuid  TEXT(50)");
		CaseUploadInfo.append(",CaseNo  TEXT(50) NOT NULL");
		CaseUploadInfo.append(",TotalCount  TEXT(50) NOT NULL");
		CaseUploadInfo.append(",UploadCount  TEXT(50) NOT NULL");
		CaseUploadInfo.append(",UploadStatus  TEXT(50) NOT NULL");
		CaseUploadInfo.append(",FileFlag TEXT(10) ");
		CaseUploadInfo.append(",LoginMobile number(20) NOT NULL");
		CaseUploadInfo.append(",PRIMARY KEY (ID)");
		CaseUploadInfo.append(")");
		
		// Loss objects under a case. Rows carry CaseNo and LoginMobile but no case ID, so they are
		// matched to cases by those values.
		StringBuffer PrpLossItemCreate= new StringBuffer();
		PrpLossItemCreate.append("create table if not exists  ");
		PrpLossItemCreate.append("PrpMobileLossItem");
		PrpLossItemCreate.append("(");
		PrpLossItemCreate.append("ID INTEGER");
		PrpLossItemCreate.append(" ,CaseNo  TEXT(50) NOT NULL");
		PrpLossItemCreate.append(",ObjectName  TEXT(50) NOT NULL");//保险标的名字
		PrpLossItemCreate.append(",LoginMobile number(20) NOT NULL");//此次登录的移动电话号码
		PrpLossItemCreate.append(",LossType  TEXT(50) NOT NULL");//LKTD 标的种类
		PrpLossItemCreate.append(",LossID  TEXT(50) NOT NULL");//标的编号
		PrpLossItemCreate.append(",IsConfirm TEXT(10) ");
		PrpLossItemCreate.append(",Flag TEXT(200) ");
		PrpLossItemCreate.append(",Remark TEXT(500) ");
		PrpLossItemCreate.append(",PRIMARY KEY (ID)");
		PrpLossItemCreate.append(")");
		
		// Messages per login. Newstype is declared Integer(2), which gives INTEGER affinity.
		StringBuffer PrpMobileSendMessageCreate= new StringBuffer();
		PrpMobileSendMessageCreate.append("create table if not exists  ");
		PrpMobileSendMessageCreate.append("PrpMobileSendMessage");
		PrpMobileSendMessageCreate.append("(");
		PrpMobileSendMessageCreate.append("ID INTEGER");
		PrpMobileSendMessageCreate.append(" ,CaseNo TEXT(50) NOT NULL ");
		PrpMobileSendMessageCreate.append(",Uuid TEXT(50) NOT NULL ");
		PrpMobileSendMessageCreate.append(",IsRead TEXT(50) NOT NULL ");
		PrpMobileSendMessageCreate.append(",SendTime date ");
		PrpMobileSendMessageCreate.append(",NewsMessage TEXT(200) NOT NULL ");		
		PrpMobileSendMessageCreate.append(",LoginMobile number(20) NOT NULL");//此次登录的移动电话号码
		PrpMobileSendMessageCreate.append(",Newstype Integer(2) NOT NULL ");
		PrpMobileSendMessageCreate.append(",PRIMARY KEY (ID)");
		PrpMobileSendMessageCreate.append(")");
	
		/*******************新增维修项*******************************/
		StringBuffer PrpMobileLossRepairDtoCreate= new StringBuffer();
		// Repair rows of a loss list. The key is the pair (ID, LossUuid), so ID is not a rowid
		// alias here and gets no automatic value; SQLite also lets such a key column hold NULL.
		// The same applies to the accessory, fit, CarPart and CallVideoLog tables.
		PrpMobileLossRepairDtoCreate.append("create table if not exists  ");
		PrpMobileLossRepairDtoCreate.append("PrpMobileLossRepair");
		PrpMobileLossRepairDtoCreate.append("(");
		PrpMobileLossRepairDtoCreate.append("ID INTEGER");
		PrpMobileLossRepairDtoCreate.append(" ,LossUuid  TEXT(50)  ");
		PrpMobileLossRepairDtoCreate.append(",ObjectName  TEXT(50)  ");
		PrpMobileLossRepairDtoCreate.append(",LoginMobile number(20) NOT NULL");//此次登录的移动电话号码
		PrpMobileLossRepairDtoCreate.append(",LossAmount  TEXT(50)  ");
		PrpMobileLossRepairDtoCreate.append(",PRIMARY KEY (ID,LossUuid)");
		PrpMobileLossRepairDtoCreate.append(")");
		
		/********************新增配件********************************/
		StringBuffer PrpMobileLossAccessoryDtoCreate= new StringBuffer();
		// Accessory rows of a loss list, handled by DBMobileLossAccessory. Its delete removes by
		// LossUuid, so all rows of one loss list go together.
		PrpMobileLossAccessoryDtoCreate.append("create table if not exists  ");
		PrpMobileLossAccessoryDtoCreate.append("PrpMobileLossAccessory");
		PrpMobileLossAccessoryDtoCreate.append("(");
		PrpMobileLossAccessoryDtoCreate.append("ID INTEGER");
		PrpMobileLossAccessoryDtoCreate.append(" ,LossUuid  TEXT(50)  ");
		PrpMobileLossAccessoryDtoCreate.append(",AccessoryName  TEXT(50)  ");
		PrpMobileLossAccessoryDtoCreate.append(",LossNumber  TEXT(50) ");
		PrpMobileLossAccessoryDtoCreate.append(",LossPrice  TEXT(50) ");
		PrpMobileLossAccessoryDtoCreate.append(",LoginMobile number(20) NOT NULL");//此次登录的移动电话号码
		PrpMobileLossAccessoryDtoCreate.append(",LossAmount  TEXT(50) ");
		PrpMobileLossAccessoryDtoCreate.append(",PRIMARY KEY (ID,LossUuid)");
		PrpMobileLossAccessoryDtoCreate.append(")");		
		
		/*******************新增修复*********************************/
		StringBuffer PrpMobileLossFitDtoCreate= new StringBuffer();
		// Fit rows, handled by DBMobileLossFit in the same way. Unlike the repair and accessory
		// tables, it has no LossAmount column, only number and price.
		PrpMobileLossFitDtoCreate.append("create table if not exists  ");
		PrpMobileLossFitDtoCreate.append("PrpMobileLossFit");
		PrpMobileLossFitDtoCreate.append("(");
		PrpMobileLossFitDtoCreate.append("ID INTEGER");
		PrpMobileLossFitDtoCreate.append(" ,LossUuid  TEXT(50) ");
		PrpMobileLossFitDtoCreate.append(",ObjectName  TEXT(50) ");
		PrpMobileLossFitDtoCreate.append(",LoginMobile number(20) NOT NULL" );//此次登录的移动电话号码
		PrpMobileLossFitDtoCreate.append(",LossNumber  TEXT(50) ");
		PrpMobileLossFitDtoCreate.append(",LossPrice  TEXT(50) ");
		PrpMobileLossFitDtoCreate.append(",PRIMARY KEY (ID,LossUuid)");
		PrpMobileLossFitDtoCreate.append(")");
		
		/*******************新增定损清单************************/
		StringBuffer PrpMobileLossMainDtoCreate= new StringBuffer();
		// Header of a loss list, keyed on LossUuid alone; the repair, accessory and fit rows carry
		// the same LossUuid. A TEXT key is not a rowid alias, and a second insert with an existing
		// LossUuid fails the uniqueness check.
		PrpMobileLossMainDtoCreate.append("create table if not exists  ");
		PrpMobileLossMainDtoCreate.append("PrpMobileLossMain");
		PrpMobileLossMainDtoCreate.append("(");
		PrpMobileLossMainDtoCreate.append("ID INTEGER");
		PrpMobileLossMainDtoCreate.append(" ,LossUuid  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",CaseNo  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",LossID  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",InsurantName  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",LicenseNo  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",FrameNo  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",DriverName  TEXT(50) ");
		// DamageDate is TEXT here but date in PrpMCaseInfo, so the same value is stored with
		// different affinity in the two tables.
		PrpMobileLossMainDtoCreate.append(",DamageDate  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",LossLicenseNo  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",IfObject  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",LossAmountTotal  TEXT(50)");
		PrpMobileLossMainDtoCreate.append(",LoginMobile number(20) NOT NULL");//此次登录的移动电话号码
		PrpMobileLossMainDtoCreate.append(",LossAmountTotalStr  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",FitSumAmount  TEXT(50) ");//总修复费
		PrpMobileLossMainDtoCreate.append(",FitSumAmountStr  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",RepairSumAmount  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",RepairSumAmountStr  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",AccessorySumAmount  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",AccessorySumAmountStr  TEXT(50) ");
		PrpMobileLossMainDtoCreate.append(",PRIMARY KEY (LossUuid)");
		PrpMobileLossMainDtoCreate.append(")");
		
		
		/****************************视频表*******************************/
		StringBuffer MobileVideo= new StringBuffer();
		// Video paths per case, keyed on the ID rowid alias.
		MobileVideo.append("create table if not exists  ");
		MobileVideo.append("MobileVideo");
		MobileVideo.append("(");
		MobileVideo.append("ID INTEGER");
		MobileVideo.append(" ,CaseNo  TEXT(50) ");
		MobileVideo.append(",VedioPath  TEXT(50) ");		
		MobileVideo.append(",Duration  TEXT(50) ");
		MobileVideo.append(",PRIMARY KEY (ID)");
		MobileVideo.append(")");
		
		/****************************车辆部件表*******************************/
		StringBuffer CarPart = new StringBuffer();
		// Vehicle parts recorded per case, keyed on (ID, CaseNo); CaseNo itself may be NULL.
		CarPart.append("create table if not exists CarPart");
		CarPart.append("(");
		CarPart.append("ID INTEGER");
		CarPart.append(" ,CaseNo  TEXT(50) ");
		CarPart.append(",CarPartCode  TEXT(50) ");
		CarPart.append(",CarPartName  TEXT(50) ");
		CarPart.append(",InputTime  TEXT(50) ");		
		CarPart.append(",Flag TEXT(10) ");
		CarPart.append(",Remark TEXT(10) ");
		CarPart.append(",PRIMARY KEY (ID, CaseNo)");
		CarPart.append(")");
		
		/****************************视频呼叫记录表*******************************/
		StringBuffer CallVideoLog = new StringBuffer();
		// Video call attempts per case with status, result and count. The number(n) columns take
		// NUMERIC affinity.
		CallVideoLog.append("create table if not exists CallVideoLog");
		CallVideoLog.append("(");
		CallVideoLog.append("ID INTEGER");
		CallVideoLog.append(" ,CaseNo  TEXT(50) ");
		CallVideoLog.append(",CallStatus  number(2) ");
		CallVideoLog.append(",CallStatusName  TEXT(50) ");
		CallVideoLog.append(",CallResultFlag  number(1) ");		
		CallVideoLog.append(",CallResultCode  number(1) ");
		CallVideoLog.append(",CallTime  TEXT(50) ");
		CallVideoLog.append(",CallCount  number(10) ");
		CallVideoLog.append(",InputTime  TEXT(50) ");		
		CallVideoLog.append(",Flag TEXT(10) ");
		CallVideoLog.append(",Remark TEXT(10) ");
		CallVideoLog.append(",PRIMARY KEY (ID, CaseNo)");
		CallVideoLog.append(")");
		
		// The tables are created in this order rather than in build order. None declares a foreign
		// key, so any order works.
		db.execSQL(PrpMSCaseInfoCreate.toString());
		db.execSQL(MobileUploadImgCreate.toString());
		db.execSQL(PrpLossItemCreate.toString());
		db.execSQL(PrpMobileSendMessageCreate.toString());
		db.execSQL(PrpMobileLossRepairDtoCreate.toString());
		db.execSQL(PrpMobileLossAccessoryDtoCreate.toString());
		db.execSQL(PrpMobileLossFitDtoCreate.toString());	
		db.execSQL(PrpMobileLossMainDtoCreate.toString());	
		db.execSQL(MobileVideo.toString());
		db.execSQL(CarPart.toString());
		db.execSQL(CallVideoLog.toString());
		// These two run last. Like the rest, they are created only here, since onUpgrade rebuilds
		// nothing but PrpMCaseInfo.
		db.execSQL(UploadFileCreate.toString());
		db.execSQL(CaseUploadInfo.toString());
	}

	/**
	 * Runs inside the framework's transaction when the file's stored version is lower than
	 * VERSION. oldVersion and newVersion are not read, so every upgrade path does the same work,
	 * and the other tables keep their rows and current schema.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion,	int newVersion) {
		// 重建案件信息表
		StringBuffer PrpMSCaseInfoDrop= new StringBuffer();
		// Dropping first discards every case row. Only then does the create below apply the
		// current column list, which "if not exists" alone would skip for an existing table.
		PrpMSCaseInfoDrop.append("drop table if exists ");
		PrpMSCaseInfoDrop.append("PrpMCaseInfo");
		
		// Must list the same columns as the PrpMCaseInfo statement in onCreate, or upgraded and
		// fresh files end up with different schemas.
		StringBuffer PrpMSCaseInfoUpload= new StringBuffer();
		PrpMSCaseInfoUpload.append("create table if not exists  ");
		PrpMSCaseInfoUpload.append("PrpMCaseInfo");
		PrpMSCaseInfoUpload.append("(");
		PrpMSCaseInfoUpload.append("ID INTEGER");
		PrpMSCaseInfoUpload.append(",Uuid  TEXT(50) NOT NULL");
		PrpMSCaseInfoUpload.append(",CaseNo  TEXT(50) NOT NULL");
		PrpMSCaseInfoUpload.append(",LicenseNo TEXT(50) NOT NULL");
		PrpMSCaseInfoUpload.append(",UserName TEXT(50) NOT NULL");
		PrpMSCaseInfoUpload.append(",Contact TEXT(50) NOT NULL");
		PrpMSCaseInfoUpload.append(",ContactPhone TEXT(50) NOT NULL");
		PrpMSCaseInfoUpload.append(",DamagePlace  TEXT(200) NOT NULL");
		PrpMSCaseInfoUpload.append(",SurveyPlace  TEXT(200) NOT NULL");
		PrpMSCaseInfoUpload.append(",DamageDate  date");
		PrpMSCaseInfoUpload.append(",MobileUser  number(10) NOT NULL");
		PrpMSCaseInfoUpload.append(",LoginMobile number(20) NOT NULL");//此次登录的移动电话号码
		PrpMSCaseInfoUpload.append(",CaseStatus number(10) NOT NULL");
		PrpMSCaseInfoUpload.append(",LossStatus number(10) NOT NULL");
		PrpMSCaseInfoUpload.append(",DelegateReamrk TEXT(10) NOT NULL");
		PrpMSCaseInfoUpload.append(",ReUploadFlag TEXT(10) NOT NULL");
		PrpMSCaseInfoUpload.append(",SkillID TEXT(10) NOT NULL");
		PrpMSCaseInfoUpload.append(",Vcid TEXT(10) NOT NULL");
		PrpMSCaseInfoUpload.append(",FinishCaseTimeTemp TEXT(50)");
		PrpMSCaseInfoUpload.append(",AgtID TEXT(50)");
		PrpMSCaseInfoUpload.append(",PRIMARY KEY (ID)");
		PrpMSCaseInfoUpload.append(")");
		
		// The drop has to run before the create; in the other order the create would find the old
		// table and do nothing.
		db.execSQL(PrpMSCaseInfoDrop.toString());
		db.execSQL(PrpMSCaseInfoUpload.toString());
		
	}

}
