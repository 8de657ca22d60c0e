/*
 * Owns one process-wide writable database opened through DatabaseHelper and hands out the table
 * managers that wrap it. init must run before getInstance or getInterface, since both read static
 * fields it sets: before it, getInstance returns null and getInterface passes a null handle to the
 * managers. Separately, createDataBase copies a database file bundled in the assets to the app's
 * database path when no openable copy is there; that file has a different name from the one
 * DatabaseHelper opens.
 */
package com.renrato.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseManager implements IDatabaseManager {
	private static DatabaseManager mInstance;
	private static final String DATABASE_NAME = "db_mujiao.db";
	private static String DATABASE_PATH;
	private static final String ASSETS_NAME = "db_mujiao.db"; // assets中自带数据库的文件名
	private static SQLiteDatabase db;

	private DatabaseManager(Context context) {
		DatabaseHelper mDatabaseHelper = new DatabaseHelper(context);
		db = mDatabaseHelper.getWritableDatabase();
	}

	public static void init(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseManager(context);
		}
	}

	public static IDatabaseManager getInstance(Context context) {
		return mInstance;
	}

	public static void createDataBase(Context context) {
		DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getPath();
		boolean dbExist = checkDataBase();
		if (dbExist) {
			// The database already exists
		} else {
			// This will copy database to application
			copyDataBase(context);
		}
	}

	private static boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		boolean checkDatabase = false;
		String myPath = DATABASE_PATH;

		File database = new File(myPath);

		// A file that exists but cannot be opened read-only counts as missing, which is why
		// copyDataBase deletes any file already at the path before copying.
		if (database.exists()) {
			try {
				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READONLY);
			} catch (SQLiteException e) {
				// database can't be opened
			}
			if (checkDB != null) {
				checkDB.close();
				checkDatabase = true;
			}
		}
		return checkDatabase;
	}

	private static void copyDataBase(Context context) {
		File dir = new File(DATABASE_PATH);
		if (!dir.getParentFile().exists()) {
			dir.getParentFile().mkdirs();
		}

		File dbf = dir;
		if (dbf.exists()) {
			dbf.delete();
		}

		InputStream is = null;
		OutputStream os = null;

		try {
			is = context.getAssets().open(ASSETS_NAME);
			os = new FileOutputStream(DATABASE_PATH);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read reports the end of the stream.
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.flush();
		} catch (IOException e) {
			// Any I/O failure is rethrown as an Error, which catch blocks for Exception do not
			// stop.
			throw new Error("数据库创建失败");
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T getInterface(int interfaceId) {
		Object instance = null;
		// Ids without a case, such as ID_USER_INFO_DB, leave instance null; because of the
		// unchecked cast, a caller asking for the wrong type gets ClassCastException at its own
		// assignment.
		switch (interfaceId) {
		case ID_PUBLIC_DB:
			instance = PublicDBManager.getInstance(db);
			break;
		case ID_ACCOUNT_DB:
			instance = AccountDBManager.getInstance(db);
			break;
		case ID_INFO_DB:
			instance = InfoDBManager.getInstance(db);
			break;
		}
		return (T) instance;
	}
}
