/*
 * Declares the numeric ids that getInterface switches on and the per-table manager interfaces;
 * each interface except the info one repeats its id as ID, and only the account one declares
 * methods.
 */
package com.renrato.app.db;

public interface IDatabaseManager {
	public static final int ID_PUBLIC_DB = 1;
	public static final int ID_ACCOUNT_DB = 2;
	public static final int ID_USER_INFO_DB = 3;
	public static final int ID_INFO_DB = 4;
	
	public interface IPublicDBManager{
		public static final int ID = ID_PUBLIC_DB;
		public static final String TYPE = "type";
		public static final String UNIVERSITY = "university";
	}
	
	public interface IAccountDBManager{
		public static final int ID = ID_ACCOUNT_DB;
		
		void saveAccount(int UserId, String account, String password);
		String getPwd(String account);
	}
	
	public interface IUserInfoDBManager{
		public static final int ID = ID_USER_INFO_DB;
	}
	
	public interface IInfoDBManager{
	}
}
