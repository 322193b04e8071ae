package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for afinal's FinalDb (an ORM over SQLite), with the members the app calls. One table per
 * class, named after it; one column per plain field; the field "id" (or "_id") is the key, and
 * an int key is left to SQLite's autoincrement on save.
 */
public class FinalDb {

	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(clazz)) {
				Object v = f.get(entity);
				if (v == null || isId(f) && (v instanceof Integer || v instanceof Long))
					continue;
				values.put(f.getName(), v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		db.insert(table(clazz), null, values);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		checkTable(clazz);
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery("SELECT * FROM " + table(clazz)
				+ (strWhere == null ? "" : " WHERE " + strWhere), null);
		try {
			while (c.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i))
						continue;
					Class<?> t = f.getType();
					if (t == int.class || t == Integer.class)
						f.set(entity, c.getInt(i));
					else if (t == long.class || t == Long.class)
						f.set(entity, c.getLong(i));
					else if (t == double.class || t == Double.class)
						f.set(entity, c.getDouble(i));
					else if (t == float.class || t == Float.class)
						f.set(entity, c.getFloat(i));
					else if (t == boolean.class || t == Boolean.class)
						f.set(entity, c.getInt(i) != 0);
					else
						f.set(entity, c.getString(i));
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static String table(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	private static boolean isId(Field f) {
		return f.getName().equals("id") || f.getName().equals("_id");
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			// Fields are skipped by the Java transient modifier alone; afinal also skips fields
			// annotated with its @Transient.
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()))
				continue;
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private void checkTable(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(clazz) + " (");
		String sep = "";
		for (Field f : fields(clazz)) {
			Class<?> t = f.getType();
			String type = t == double.class || t == float.class || t == Double.class || t == Float.class ? "REAL"
					: t == String.class ? "TEXT" : "INTEGER";
			sql.append(sep).append(f.getName()).append(' ').append(type);
			if (isId(f))
				sql.append(t == String.class ? " PRIMARY KEY" : " PRIMARY KEY AUTOINCREMENT");
			sep = ", ";
		}
		db.execSQL(sql.append(')').toString());
	}
}
