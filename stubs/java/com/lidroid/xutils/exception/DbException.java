// Stand-in for xUtils 2 DbException (not served by any registry), written from the app's callers.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
