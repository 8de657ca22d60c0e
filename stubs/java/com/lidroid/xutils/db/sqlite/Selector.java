// Stand-in for xUtils 2 Selector (not served by any registry), written from the app's callers: a query on one entity table, with the values bound as parameters.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private final WhereBuilder where = new WhereBuilder();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where.and(columnName, op, value);
		return this;
	}

	public Selector or(String columnName, String op, Object value) {
		where.or(columnName, op, value);
		return this;
	}

	/** 与一组带括号的条件 */
	public Selector and(WhereBuilder group) {
		where.and(group);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** WHERE之后的条件，没有条件时为null */
	public String getWhere() {
		return where.getWhere();
	}

	public String[] getWhereArgs() {
		return where.getWhereArgs();
	}
}
