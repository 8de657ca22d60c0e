/*
 * Maps DTO objects to and from database rows by reflection over the non-static fields a class
 * declares itself. translate2ContentValues builds the values for an insert or update. cursor2Bean
 * turns every remaining cursor row into a new instance. The two sides agree because writing
 * upper-cases the first letter of the field name, and reading matches columns to fields ignoring
 * case.
 */
package com.talrivel.survey.b.android.renrato.DB;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * DTO与数据库行之间的转换。表的列名是字段名首字母大写（CaseNo对应caseNo），
 * 按名字不分大小写对应。只处理字符串、数字、布尔和日期字段，列表等其它类型的字段不入库；
 * 日期按 yyyy-MM-dd HH:mm:ss 存成文本。
 */
public class BeanConvertHelper {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 把对象的字段放进ContentValues，值为null的字段不放（插入时由数据库给默认值，更新时保留原值）。
	 */
	public static ContentValues translate2ContentValues(Object bean) throws Exception {
		ContentValues values = new ContentValues();
		// getDeclaredFields excludes inherited fields, so superclass fields are never written.
		for (Field field : bean.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			// Primitive fields arrive boxed and are never null here, so an int field holding 0 is
			// still written.
			Object value = field.get(bean);
			if (value == null) {
				continue;
			}
			// For example the field caseNo becomes the column CaseNo, and a one-letter name x
			// becomes X.
			String column = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
			if (value instanceof String) {
				values.put(column, (String) value);
			} else if (value instanceof Integer) {
				values.put(column, (Integer) value);
			} else if (value instanceof Long) {
				values.put(column, (Long) value);
			} else if (value instanceof Double) {
				values.put(column, (Double) value);
			} else if (value instanceof Float) {
				values.put(column, (Float) value);
			} else if (value instanceof Boolean) {
				// cursor2Bean reads a boolean column back as true for any non-zero integer.
				values.put(column, (Boolean) value);
			} else if (value instanceof Date) {
				values.put(column, new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format((Date) value));
			}
		}
		return values;
	}

	/**
	 * 把查询结果的每一行转成一个clazz对象，没有对应字段的列（如ID）跳过，值为NULL的列不赋值。
	 * 不关闭cursor。
	 */
	public static ArrayList<Object> cursor2Bean(Cursor cursor, Class<?> clazz) throws Exception {
		ArrayList<Object> list = new ArrayList<Object>();
		Map<String, Field> fields = new HashMap<String, Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				// Lower-casing in Locale.US gives the same key whatever the device locale, so the
				// column CaseNo finds the field caseNo.
				fields.put(field.getName().toLowerCase(Locale.US), field);
			}
		}
		String[] columns = cursor.getColumnNames();
		// Reading continues from the cursor's current position, so rows already passed are not
		// converted.
		while (cursor.moveToNext()) {
			// Needs an accessible no-argument constructor; otherwise this throws and the whole
			// conversion fails.
			Object bean = clazz.newInstance();
			for (int i = 0; i < columns.length; i++) {
				Field field = fields.get(columns[i].toLowerCase(Locale.US));
				// A column with no matching field, or an SQL NULL, leaves the field at its
				// constructor default.
				if (field == null || cursor.isNull(i)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == String.class) {
					field.set(bean, cursor.getString(i));
				} else if (type == Integer.class || type == int.class) {
					field.set(bean, cursor.getInt(i));
				} else if (type == Long.class || type == long.class) {
					field.set(bean, cursor.getLong(i));
				} else if (type == Double.class || type == double.class) {
					field.set(bean, cursor.getDouble(i));
				} else if (type == Float.class || type == float.class) {
					field.set(bean, cursor.getFloat(i));
				} else if (type == Boolean.class || type == boolean.class) {
					// Any non-zero integer reads as true, matching how booleans were written.
					field.set(bean, cursor.getInt(i) != 0);
				} else if (type == Date.class) {
					// 不是这个格式的文本得到null
					field.set(bean, new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(cursor.getString(i), new ParsePosition(0)));
				}
			}
			list.add(bean);
		}
		return list;
	}
}
