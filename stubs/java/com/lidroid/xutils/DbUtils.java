// Stand-in for xUtils 2 DbUtils (not served by any registry), written from the app's callers: entities stored in a real SQLite database, one table per class (named after the class) with a column per field; an int/long field named "id" or "_id" is the autoincrement key.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();
	private final SQLiteDatabase db;
	private final Set<String> createdTables = new HashSet<String>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** 默认数据库xUtils.db，同一数据库文件共用一个实例 */
	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath("xUtils.db").getPath();
		DbUtils dbUtils = INSTANCES.get(path);
		if (dbUtils == null || !dbUtils.db.isOpen()) {
			dbUtils = new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
			INSTANCES.put(path, dbUtils);
		}
		return dbUtils;
	}

	/** 插入一行，并把生成的自增id写回entity */
	public synchronized void saveBindingId(Object entity) throws DbException {
		try {
			Table table = prepare(entity.getClass());
			long rowId = insert(table, entity);
			if (table.autoIncrement) {
				if (table.id.getType() == long.class || table.id.getType() == Long.class) {
					table.id.set(entity, rowId);
				} else {
					table.id.set(entity, (int) rowId);
				}
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		try {
			Table table = prepare(entities.get(0).getClass());
			db.beginTransaction();
			try {
				for (Object entity : entities) {
					insert(table, entity);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		try {
			// A missing table is created here and then emptied, whereas xUtils 2 returns without
			// touching the database when the entity's table does not exist.
			db.execSQL("DELETE FROM \"" + prepare(entityType).name + "\"");
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** 删除满足条件的行 */
	public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			db.execSQL("DELETE FROM \"" + prepare(entityType).name + "\" WHERE " + whereBuilder.getWhere(),
					whereBuilder.getWhereArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		try {
			// Because prepare creates a missing table, a class never saved gives an empty list
			// here, whereas xUtils 2 returns null when the table does not exist.
			Table table = prepare(selector.getEntityType());
			String sql = "SELECT * FROM \"" + table.name + "\"";
			if (selector.getWhere() != null) {
				sql += " WHERE " + selector.getWhere();
			}
			List<T> result = new ArrayList<T>();
			Cursor cursor = db.rawQuery(sql, selector.getWhereArgs());
			try {
				while (cursor.moveToNext()) {
					result.add((T) read(table, cursor));
				}
			} finally {
				cursor.close();
			}
			return result;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** 第一行，表为空时为null */
	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Class<T> entityType) throws DbException {
		try {
			// The table is created before reading, so a class never saved leaves an empty table
			// behind; xUtils 2 returns null without creating it.
			Table table = prepare(entityType);
			Cursor cursor = db.rawQuery("SELECT * FROM \"" + table.name + "\" LIMIT 1", null);
			try {
				return cursor.moveToNext() ? (T) read(table, cursor) : null;
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** 取得类对应的表，表不存在时先建表 */
	private Table prepare(Class<?> entityType) {
		Table table = table(entityType);
		if (!createdTables.contains(table.name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (");
			for (int i = 0; i < table.columns.size(); i++) {
				Field field = table.columns.get(i);
				if (i > 0) {
					sql.append(", ");
				}
				sql.append('"').append(field.getName()).append("\" ").append(columnType(field.getType()));
				if (field == table.id) {
					sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			sql.append(')');
			db.execSQL(sql.toString());
			createdTables.add(table.name);
		}
		return table;
	}

	private long insert(Table table, Object entity) throws IllegalAccessException {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field field : table.columns) {
			if (field == table.id && table.autoIncrement) {
				continue;
			}
			if (args.size() > 0) {
				names.append(", ");
				marks.append(", ");
			}
			names.append('"').append(field.getName()).append('"');
			marks.append('?');
			Object value = field.get(entity);
			if (value instanceof Boolean) {
				value = (Boolean) value ? 1L : 0L;
			} else if (value instanceof Date) {
				value = ((Date) value).getTime();
			} else if (value instanceof Character) {
				value = value.toString();
			}
			args.add(value);
		}
		String sql = "INSERT INTO \"" + table.name + "\" "
				+ (args.isEmpty() ? "DEFAULT VALUES" : "(" + names + ") VALUES (" + marks + ")");
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			for (int i = 0; i < args.size(); i++) {
				Object value = args.get(i);
				if (value == null) {
					statement.bindNull(i + 1);
				} else if (value instanceof Float || value instanceof Double) {
					statement.bindDouble(i + 1, ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					statement.bindLong(i + 1, ((Number) value).longValue());
				} else if (value instanceof byte[]) {
					statement.bindBlob(i + 1, (byte[]) value);
				} else {
					statement.bindString(i + 1, (String) value);
				}
			}
			return statement.executeInsert();
		} finally {
			statement.close();
		}
	}

	private static Object read(Table table, Cursor cursor) throws Exception {
		Constructor<?> constructor = table.type.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object entity = constructor.newInstance();
		for (Field field : table.columns) {
			int i = cursor.getColumnIndex(field.getName());
			if (i < 0 || cursor.isNull(i)) {
				continue;
			}
			Class<?> t = field.getType();
			Object value;
			if (t == int.class || t == Integer.class) {
				value = cursor.getInt(i);
			} else if (t == long.class || t == Long.class) {
				value = cursor.getLong(i);
			} else if (t == short.class || t == Short.class) {
				value = cursor.getShort(i);
			} else if (t == byte.class || t == Byte.class) {
				value = (byte) cursor.getInt(i);
			} else if (t == boolean.class || t == Boolean.class) {
				value = cursor.getInt(i) != 0;
			} else if (t == float.class || t == Float.class) {
				value = cursor.getFloat(i);
			} else if (t == double.class || t == Double.class) {
				value = cursor.getDouble(i);
			} else if (t == Date.class) {
				value = new Date(cursor.getLong(i));
			} else if (t == byte[].class) {
				value = cursor.getBlob(i);
			} else if (t == char.class || t == Character.class) {
				String s = cursor.getString(i);
				if (s.length() == 0) {
					continue;
				}
				value = s.charAt(0);
			} else {
				value = cursor.getString(i);
			}
			field.set(entity, value);
		}
		return entity;
	}

	/** 可存的字段类型对应的列类型，不能存的为null */
	private static String columnType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class
				|| t == Date.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == byte[].class) {
			return "BLOB";
		}
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		return null;
	}

	private static synchronized Table table(Class<?> type) {
		Table table = TABLES.get(type);
		if (table == null) {
			table = new Table(type);
			TABLES.put(type, table);
		}
		return table;
	}

	/** 实体类的表：类名为表名，非static、非transient且类型可存的字段为列 */
	private static class Table {
		final Class<?> type;
		final String name;
		final List<Field> columns = new ArrayList<Field>();
		Field id;
		boolean autoIncrement;

		Table(Class<?> type) {
			this.type = type;
			// The table takes the simple class name, so same-named classes in different packages
			// share one table; xUtils 2 uses the full class name with dots replaced by underscores
			// unless a table annotation names it.
			name = type.getSimpleName();
			Set<String> names = new HashSet<String>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
							|| columnType(field.getType()) == null || names.contains(field.getName())) {
						continue;
					}
					field.setAccessible(true);
					columns.add(field);
					names.add(field.getName());
					if (id == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
						id = field;
						Class<?> t = field.getType();
						autoIncrement = t == int.class || t == Integer.class || t == long.class || t == Long.class;
					}
				}
			}
		}
	}
}
