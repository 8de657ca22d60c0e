/*
 * Opens the local SQLite database and defines its tables as nested classes of column-name
 * constants. On first creation onCreate builds the account, user info, information and user
 * operation tables; when DATABASE_VERSION rises, onUpgrade drops those four tables and then calls
 * onCreate, so all their rows are lost on upgrade. The channel, category and school classes hold
 * column names only and create no table here.
 */
package com.renrato.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
	 * clears the four managed tables.
	 */
	private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "db_local.db";
    /**
     * Shared autoincrement primary key column used by every table built below.
     */
    public static final String ID = "_id";
    
    public DatabaseHelper(Context context){
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only for a database file that does not yet exist; each table class builds
		// its own schema.
		TAccount.creatTable(db);
		TUserInfo.creatTable(db);
		TInformation.creatTable(db);
		TUserOperation.creatTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//升级时删除全部表后重建
		TAccount.upgradeTable(db);
		TUserInfo.upgradeTable(db);
		TInformation.upgradeTable(db);
		TUserOperation.upgradeTable(db);
		
		// Recreation must follow the drops; without it the tables would stay missing after an
		// upgrade.
		onCreate(db);
	}

	/**
	 * Column names only; this class defines no create or drop step.
	 */
	public static class TChannel{
		public static final String TABLE_NAME = "channel";
		public static final String CHANNEL_ID = "channel_id";
		public static final String TYPE = "type";
		public static final String RELATION_ID = "relation_id";
	}
	
	public static class TCategory{
		public static final String TABLE_NAME = "info_category";
		public static final String CATEGORY_ID = "info_category_id";
		public static final String NAME = "name";
	}
	
	public static class TSchool{
		public static final String TABLE_NAME = "school";
		public static final String SCHOOL_ID = "school_id";
		public static final String NAME = "name";
		public static final String SHORT_NAME = "short_name";
		public static final String ADDRESS = "address";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String PARENT_ID = "parent_id";
	}
	
	public static class TAccount{
		public static final String TABLE_NAME = "table_account";
		public static final String USER_ID = "user_id";
		public static final String ACCOUNT = "account";
		public static final String PASSWORD = "password";
		
		/**
		 * Builds the account table with every data column NOT NULL, then a unique index on the
		 * user id column.
		 */
		private static void creatTable(SQLiteDatabase db){
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(")
			.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(USER_ID + " TEXT NOT NULL,")
			.append(ACCOUNT + " TEXT NOT NULL,")
			.append(PASSWORD + " TEXT NOT NULL")
			.append(")");
				
			String sqlCreateTable = sb.toString();
			db.execSQL(sqlCreateTable);
			// Without IF NOT EXISTS this statement fails if the index already exists; dropping the
			// table in upgradeTable removes its indexes too, so the rebuild in onUpgrade starts
			// clean.
			String indexSql = "CREATE UNIQUE INDEX " + USER_ID + " ON " + TABLE_NAME + "(" + USER_ID + ")";
			db.execSQL(indexSql);
		}
		
		/**
		 * 删除表
		 * @param db
		 */
		private static void upgradeTable(SQLiteDatabase db){
			// IF EXISTS lets the upgrade proceed even when this table was never created.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
	}
	
	public static class TUserInfo{
		public static final String TABLE_NAME = "table_userinfo";
		public static final String USER_ID = "user_id";
		public static final String NICKNAME = "nickname";
		public static final String GENDER = "gender";
		public static final String HEAD = "head";
		public static final String UNIVERSITY_ID = "university_id";
		public static final String CHANNEL_IDS = "channel_ids";
		
		/**
		 * Unlike the account table there is no unique index here, so several rows may share one
		 * user id; only user_id is required.
		 */
		private static void creatTable(SQLiteDatabase db){
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(")
			.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(USER_ID + " TEXT NOT NULL,")
			.append(NICKNAME + " TEXT,")
			.append(GENDER + " INTEGER,")
			.append(HEAD + " TEXT,")
			.append(UNIVERSITY_ID + " INTEGER,")
			.append(CHANNEL_IDS + " TEXT")
			.append(")");
				
			String sqlCreateTable = sb.toString();
			db.execSQL(sqlCreateTable);
		}
		
		/**
		 * 删除表
		 * @param db
		 */
		private static void upgradeTable(SQLiteDatabase db){
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
	}
	
	public static class TInformation{
		public static final String TABLE_NAME = "table_information";
		public static final String INFO_ID = "infoId";
		public static final String TEMPLATE_ID = "templateId";
		public static final String CATEGORY_ID = "infoCategoryId";
		public static final String TITLE = "title";
		public static final String SCHOOL_ID = "schoolId";
		public static final String ADDRESS = "address";
		public static final String START_DATE = "startDate";
		public static final String END_DATE = "endDate";
		public static final String START_TIME = "startTime";
		public static final String END_TIME = "endTime";
		public static final String CONTENT = "content";
		public static final String IMAGE_URLS = "imageUrls";
		public static final String USER_ID = "userId";
		public static final String PRAISE_COUNT = "praiseNum";
		public static final String COMMENT_COUNT = "commentNum";
		public static final String CREATE_TIME = "createTime";
		
		private static void creatTable(SQLiteDatabase db){
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(")
			.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(INFO_ID + " INTEGER NOT NULL,")
			.append(TEMPLATE_ID + " INTEGER,")
			.append(CATEGORY_ID + " INTEGER,")
			.append(TITLE + " TEXT,")
			.append(SCHOOL_ID + " INTEGER,")
			.append(ADDRESS + " TEXT,")
			.append(START_DATE + " TEXT,")
			.append(END_DATE + " TEXT,")
			.append(START_TIME + " TEXT,")
			.append(END_TIME + " TEXT,")
			.append(CONTENT + " TEXT,")
			.append(IMAGE_URLS + " TEXT,")
			.append(USER_ID + " INTEGER,")
			.append(PRAISE_COUNT + " INTEGER,")
			.append(COMMENT_COUNT + " INTEGER,")
			.append(CREATE_TIME + " INTEGER")
			.append(")");
			
			String sqlCreateTable = sb.toString();
			db.execSQL(sqlCreateTable);
			// Unique index on infoId: a plain insert of a row whose infoId is already stored fails
			// with a constraint error, while a replace overwrites the old row.
			String indexSql = "CREATE UNIQUE INDEX " + INFO_ID + " ON " + TABLE_NAME + "(" + INFO_ID + ")";
			db.execSQL(indexSql);
		}
		
		/**
		 * 删除表
		 * @param db
		 */
		private static void upgradeTable(SQLiteDatabase db){
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
	}
	
	public static class TUserOperation{
		public static final String TABLE_NAME = "table_user_operation";
		public static final String USER_ID = "user_id";
		public static final String INFO_ID = "info_id";
		public static final String TYPE = "type";
		
		/**
		 * No column here is NOT NULL and there is no index, so duplicate and partly empty
		 * operation rows are accepted.
		 */
		private static void creatTable(SQLiteDatabase db){
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(")
			.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(USER_ID + " TEXT,")
			.append(INFO_ID + " TEXT,")
			.append(TYPE + " INTEGER")
			.append(")");
			
			String sqlCreateTable = sb.toString();
			db.execSQL(sqlCreateTable);
		}
		
		/**
		 * 删除表
		 * @param db
		 */
		private static void upgradeTable(SQLiteDatabase db){
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
	}
}
