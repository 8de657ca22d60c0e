// Stand-in for xUtils 2 WhereBuilder (not served by any registry), written from the app's callers: conditions joined by AND/OR, with the values bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder where = new StringBuilder();
	private final List<String> whereArgs = new ArrayList<String>();

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		// Values are bound as ? arguments, whereas xUtils 2 writes them into the SQL text, expands
		// IN lists and turns = null into IS NULL.
		return append(" AND ", "\"" + columnName + "\" " + op + " ?", value);
	}

	public WhereBuilder or(String columnName, String op, Object value) {
		return append(" OR ", "\"" + columnName + "\" " + op + " ?", value);
	}

	/** 加一组带括号的条件 */
	WhereBuilder and(WhereBuilder group) {
		append(" AND ", "(" + group.where + ")", null);
		whereArgs.addAll(group.whereArgs);
		return this;
	}

	private WhereBuilder append(String logic, String condition, Object value) {
		if (where.length() > 0) {
			where.append(logic);
		}
		where.append(condition);
		if (condition.endsWith("?")) {
			if (value instanceof Boolean) {
				whereArgs.add((Boolean) value ? "1" : "0");
			} else if (value instanceof Date) {
				whereArgs.add(String.valueOf(((Date) value).getTime()));
			} else {
				whereArgs.add(String.valueOf(value));
			}
		}
		return this;
	}

	/** WHERE之后的条件，没有条件时为null */
	public String getWhere() {
		return where.length() == 0 ? null : where.toString();
	}

	public String[] getWhereArgs() {
		return whereArgs.toArray(new String[whereArgs.size()]);
	}
}
