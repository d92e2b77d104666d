/*
 * Stand-in for LitePal's DataSupport (org.litepal, not served by any registry here): a small working
 * replacement on android.database.sqlite. One table per entity class, named after the class, with an
 * "id" key and a column for each field; conditions are SQL where clauses with "?" placeholders whose
 * values are bound as parameters. Only the members this project calls.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
	/**
	 * The file name is fixed in this stub, while LitePal takes the database name from the dbname
	 * entry in litepal.xml.
	 */
	private static final String DB_NAME = "litepal.db";
	private static SQLiteOpenHelper sHelper;
	private static Context sHelperContext;
	private static final Set<Class<?>> sTables = new HashSet<Class<?>>();

	private long id;

	/** Inserts the object, or updates it once saved. */
	public synchronized boolean save() {
		SQLiteDatabase db = database(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(getClass())) {
				Object value = field.get(this);
				// Every value is stored as its toString text, so a boolean goes into a TEXT column
				// as "true" or "false" and is read back with parseBoolean, while LitePal keeps
				// booleans as integers.
				values.put(field.getName(), value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (id > 0) {
			return db.update(table(getClass()), values, "id=?", new String[] { String.valueOf(id) }) > 0;
		}
		id = db.insert(table(getClass()), null, values);
		return id > 0;
	}

	/** Deletes the saved object. */
	public synchronized int delete() {
		if (id <= 0) {
			return 0;
		}
		int rows = database(getClass()).delete(table(getClass()), "id=?", new String[] { String.valueOf(id) });
		id = 0;
		return rows;
	}

	/** conditions[0] is the where clause, the rest its values. */
	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
		String clause = conditions.length > 0 ? conditions[0] : null;
		return database(modelClass).delete(table(modelClass), clause, args(conditions));
	}

	/** A query by conditions. */
	public static class ClusterQuery {
		private final String[] mConditions;

		ClusterQuery(String[] conditions) {
			mConditions = conditions;
		}

		public <T> List<T> find(Class<T> modelClass) {
			synchronized (DataSupport.class) {
				String clause = mConditions.length > 0 ? mConditions[0] : null;
				Cursor cursor = database(modelClass).query(table(modelClass), null, clause, args(mConditions),
						null, null, "id");
				try {
					List<T> result = new ArrayList<T>();
					while (cursor.moveToNext()) {
						result.add(read(modelClass, cursor));
					}
					return result;
				} finally {
					cursor.close();
				}
			}
		}
	}

	private static <T> T read(Class<T> modelClass, Cursor cursor) {
		try {
			T model = modelClass.getDeclaredConstructor().newInstance();
			((DataSupport) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
			for (Field field : fields(modelClass)) {
				int index = cursor.getColumnIndexOrThrow(field.getName());
				if (cursor.isNull(index)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == int.class || type == Integer.class) {
					field.set(model, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(model, cursor.getLong(index));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(model, Boolean.parseBoolean(cursor.getString(index)));
				} else if (type == float.class || type == Float.class) {
					field.set(model, cursor.getFloat(index));
				} else if (type == double.class || type == Double.class) {
					field.set(model, cursor.getDouble(index));
				} else {
					field.set(model, cursor.getString(index));
				}
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String[] args(String[] conditions) {
		return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
	}

	private static String table(Class<?> modelClass) {
		return modelClass.getSimpleName().toLowerCase();
	}

	/** The persisted fields of the entity class and its superclasses below DataSupport. */
	private static List<Field> fields(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = modelClass; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/** The database of the running application, with the entity's table created on first use. */
	private static synchronized SQLiteDatabase database(Class<?> modelClass) {
		Context context = LitePalApplication.getContext();
		if (sHelper == null || sHelperContext != context) {
			// the database belongs to the application that opens it
			if (sHelper != null) {
				sHelper.close();
			}
			sHelperContext = context;
			sTables.clear();
			// This stub always uses version 1 with empty create and upgrade hooks, while LitePal
			// takes the version from litepal.xml and alters its tables when that version rises.
			sHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		SQLiteDatabase db = sHelper.getWritableDatabase();
		// Each table is made on first use of its class with CREATE TABLE IF NOT EXISTS, so a table
		// left from an earlier set of fields keeps its old columns; LitePal builds the tables of
		// the mapping list in litepal.xml instead.
		if (sTables.add(modelClass)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
					.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : fields(modelClass)) {
				Class<?> type = field.getType();
				boolean integer = type == int.class || type == Integer.class || type == long.class
						|| type == Long.class;
				boolean real = type == float.class || type == Float.class || type == double.class
						|| type == Double.class;
				sql.append(", ").append(field.getName()).append(integer ? " INTEGER" : real ? " REAL" : " TEXT");
			}
			db.execSQL(sql.append(")").toString());
		}
		return db;
	}
}
