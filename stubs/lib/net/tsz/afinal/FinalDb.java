/*
 * Stand-in for afinal's net.tsz.afinal.FinalDb (afinal is not served by any package registry):
 * a small object store over android.database.sqlite with only the members this app calls.
 * The table of an entity class is named by @Table (else the class name) and has one column per
 * field; the key is the @Id field, else the field named "id" or "_id" (an int key is
 * INTEGER PRIMARY KEY AUTOINCREMENT and left out of inserts). Fields of type String, int and long
 * are stored.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

public class FinalDb {
	private static final String TAG = "FinalDb";

	public interface DbUpdateListener {
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<String> tables = new HashSet<String>();

	private FinalDb(Context context, String dbName, boolean isDebug, int dbVersion,
			final DbUpdateListener listener) {
		this.debug = isDebug;
		this.db = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		}.getWritableDatabase();
	}

	public static FinalDb create(Context context, String dbName, boolean isDebug,
			int dbVersion, DbUpdateListener listener) {
		return new FinalDb(context, dbName, isDebug, dbVersion, listener);
	}

	/** Inserts one row for the entity. */
	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		String table = checkTable(clazz);
		Field key = keyField(clazz);
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(clazz)) {
				if (f.equals(key) && isAutoKey(f)) {
					continue;
				}
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(column(f));
				} else if (v instanceof String) {
					values.put(column(f), (String) v);
				} else {
					values.put(column(f), ((Number) v).longValue());
				}
			}
			if (debug) {
				Log.d(TAG, "insert into " + table + " " + values);
			}
			db.insert(table, null, values);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "save failed", e);
		}
	}

	/**
	 * Runs SELECT * FROM table WHERE strWhere ORDER BY orderBy, with both texts as given, and maps
	 * the rows back to entities. Returns an empty list when nothing matches or the query fails.
	 */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		List<T> list = new ArrayList<T>();
		// An empty strWhere yields "WHERE  ORDER BY", which fails, so an empty list comes back.
		// afinal leaves WHERE out when the condition is empty.
		String sql = "SELECT * FROM " + checkTable(clazz) + " WHERE " + strWhere
				+ " ORDER BY " + orderBy;
		if (debug) {
			Log.d(TAG, sql);
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			List<Field> fields = fields(clazz);
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field f : fields) {
					int i = cursor.getColumnIndex(column(f));
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					if (f.getType() == String.class) {
						f.set(entity, cursor.getString(i));
					} else if (f.getType() == int.class || f.getType() == Integer.class) {
						f.set(entity, cursor.getInt(i));
					} else {
						f.set(entity, cursor.getLong(i));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			Log.e(TAG, "query failed: " + sql, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private String checkTable(Class<?> clazz) {
		Table t = clazz.getAnnotation(Table.class);
		String table = t != null ? t.name() : clazz.getName().replace('.', '_');
		if (!tables.contains(table)) {
			Field key = keyField(clazz);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
			boolean first = true;
			for (Field f : fields(clazz)) {
				if (!first) {
					sql.append(", ");
				}
				first = false;
				sql.append(column(f)).append(f.getType() == String.class ? " TEXT" : " INTEGER");
				if (f.equals(key)) {
					sql.append(isAutoKey(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			sql.append(")");
			if (debug) {
				Log.d(TAG, sql.toString());
			}
			db.execSQL(sql.toString());
			tables.add(table);
		}
		return table;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			Class<?> type = f.getType();
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())
					|| f.isSynthetic()) {
				continue;
			}
			// Other field types such as boolean, double or Date get no column and are not stored
			// here, whereas afinal maps them too.
			if (type == String.class || type == int.class || type == Integer.class
					|| type == long.class || type == Long.class) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field keyField(Class<?> clazz) {
		Field named = null;
		for (Field f : fields(clazz)) {
			if (f.getAnnotation(Id.class) != null) {
				return f;
			}
			if (named == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
				named = f;
			}
		}
		return named;
	}

	private static boolean isAutoKey(Field f) {
		return f.getType() != String.class;
	}

	private static String column(Field f) {
		Id id = f.getAnnotation(Id.class);
		return id != null && id.column().length() > 0 ? id.column() : f.getName();
	}
}
