// Stand-in for xUtils 2 Selector (not served by any registry), written from the app's callers: a query on one entity table, with the values bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Selector {
	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> whereArgs = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		return append(" AND ", columnName, op, value);
	}

	public Selector or(String columnName, String op, Object value) {
		return append(" OR ", columnName, op, value);
	}

	private Selector append(String logic, String columnName, String op, Object value) {
		if (where.length() > 0) {
			where.append(logic);
		}
		where.append('"').append(columnName).append("\" ").append(op).append(" ?");
		if (value instanceof Boolean) {
			whereArgs.add((Boolean) value ? "1" : "0");
		} else if (value instanceof Date) {
			whereArgs.add(String.valueOf(((Date) value).getTime()));
		} else {
			whereArgs.add(String.valueOf(value));
		}
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** WHERE之后的条件，没有条件时为null */
	public String getWhere() {
		return where.length() == 0 ? null : where.toString();
	}

	public String[] getWhereArgs() {
		return whereArgs.toArray(new String[whereArgs.size()]);
	}
}
