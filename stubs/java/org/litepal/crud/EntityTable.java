// Stand-in for LitePal 3.x (org.litepal): maps an entity class to an SQLite table (created and widened on first use).
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.annotation.Column;
import org.litepal.exceptions.LitePalSupportException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EntityTable {
    private static final List<Class<?>> SIMPLE = Arrays.asList(String.class, int.class, Integer.class,
            long.class, Long.class, short.class, Short.class, boolean.class, Boolean.class,
            float.class, Float.class, double.class, Double.class);
    private static SQLiteOpenHelper helper;
    private static final Map<Class<?>, EntityTable> TABLES = new HashMap<>();

    private final String table;
    private final List<Field> fields = new ArrayList<>();
    private Field idField;

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The database name and version are fixed in this stub, and each table is built from its
        // class on first use, whereas LitePal reads the name, version and mapped classes from
        // litepal.xml.
        helper = new SQLiteOpenHelper(app, "litepal.db", null, 1) {
            @Override public void onCreate(SQLiteDatabase db) {}
            @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
        };
        TABLES.clear();
    }

    public static synchronized SQLiteDatabase db() {
        if (helper == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
        return helper.getWritableDatabase();
    }

    public static synchronized EntityTable of(Class<?> type) {
        EntityTable t = TABLES.get(type);
        if (t == null) {
            t = new EntityTable(type);
            TABLES.put(type, t);
        }
        return t;
    }

    private static String q(String name) {
        return "\"" + name + "\"";
    }

    private EntityTable(Class<?> type) {
        table = type.getSimpleName();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                Column col = f.getAnnotation(Column.class);
                if (col != null && col.ignore()) continue;
                // Only String, numeric and boolean fields get a column in this stub, whereas
                // LitePal also stores Date fields and associations.
                if (!SIMPLE.contains(f.getType()) || !seen.add(f.getName().toLowerCase())) continue;
                f.setAccessible(true);
                if (f.getName().equalsIgnoreCase("id") && f.getType() != String.class) idField = f;
                else fields.add(f);
            }
        }
        SQLiteDatabase db = db();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + q(table) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) sql.append(", ").append(q(f.getName())).append(' ').append(sqlType(f.getType()));
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + q(table) + ")", null)) {
            while (c.moveToNext()) existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
        }
        // In this stub, missing columns are added whenever a table is first used and no columns
        // are ever dropped, whereas LitePal changes the schema only when the version in
        // litepal.xml rises, and then also removes columns for deleted fields.
        for (Field f : fields) {
            if (!existing.contains(f.getName().toLowerCase())) {
                db.execSQL("ALTER TABLE " + q(table) + " ADD COLUMN " + q(f.getName()) + " " + sqlType(f.getType()));
            }
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return "INTEGER";
    }

    private ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues v = new ContentValues();
        for (Field f : fields) {
            String k = q(f.getName());
            Object o = f.get(entity);
            if (o == null) v.putNull(k);
            else if (o instanceof String) v.put(k, (String) o);
            else if (o instanceof Boolean) v.put(k, (Boolean) o ? 1 : 0);
            else if (o instanceof Float || o instanceof Double) v.put(k, ((Number) o).doubleValue());
            else v.put(k, ((Number) o).longValue());
        }
        return v;
    }

    private void setId(LitePalSupport entity, long id) throws IllegalAccessException {
        entity.baseObjId = id;
        if (idField == null) return;
        Class<?> t = idField.getType();
        idField.set(entity, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
    }

    /** Inserts an unsaved entity, or updates its row when it is already saved. */
    public long save(LitePalSupport entity) {
        try {
            SQLiteDatabase db = db();
            ContentValues v = values(entity);
            if (entity.baseObjId > 0
                    && db.update(q(table), v, "id = ?", new String[]{String.valueOf(entity.baseObjId)}) > 0) {
                return entity.baseObjId;
            }
            long id = db.insertOrThrow(q(table), null, v);
            setId(entity, id);
            return id;
        } catch (IllegalAccessException e) {
            throw new LitePalSupportException("Cannot read " + table, e);
        }
    }

    /** Updates every row matching the conditions; the entity takes the first row's id. */
    public int update(LitePalSupport entity, String[] conditions) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db().query(q(table), new String[]{"id"}, where(conditions), args(conditions), null, null, "id")) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        if (ids.isEmpty()) return 0;
        try {
            int n = db().update(q(table), values(entity), where(conditions), args(conditions));
            setId(entity, ids.get(0));
            return n;
        } catch (IllegalAccessException e) {
            throw new LitePalSupportException("Cannot read " + table, e);
        }
    }

    public int delete(String[] conditions) {
        return db().delete(q(table), where(conditions), args(conditions));
    }

    public <T> List<T> query(Class<T> type, String[] conditions, String order, String limit) {
        List<T> out = new ArrayList<>();
        try (Cursor c = db().query(q(table), null, where(conditions), args(conditions), null, null, order, limit)) {
            while (c.moveToNext()) out.add(read(type, c));
        }
        return out;
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private <T> T read(Class<T> type, Cursor c) {
        try {
            T e = create(type);
            setId((LitePalSupport) e, c.getLong(c.getColumnIndexOrThrow("id")));
            for (Field f : fields) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0) continue;
                Class<?> t = f.getType();
                if (c.isNull(i)) {
                    if (!t.isPrimitive()) f.set(e, null);
                } else if (t == String.class) f.set(e, c.getString(i));
                else if (t == int.class || t == Integer.class) f.set(e, c.getInt(i));
                else if (t == long.class || t == Long.class) f.set(e, c.getLong(i));
                else if (t == short.class || t == Short.class) f.set(e, c.getShort(i));
                else if (t == boolean.class || t == Boolean.class) f.set(e, c.getInt(i) != 0);
                else if (t == float.class || t == Float.class) f.set(e, c.getFloat(i));
                else f.set(e, c.getDouble(i));
            }
            return e;
        } catch (ReflectiveOperationException ex) {
            throw new LitePalSupportException("Cannot build " + type.getName() + " from table " + table, ex);
        }
    }

    /** The no-arg constructor, else the shortest one fed with empty values. */
    private static <T> T create(Class<T> type) throws ReflectiveOperationException {
        try {
            Constructor<T> k = type.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (NoSuchMethodException ignored) {
        }
        Constructor<?> best = null;
        for (Constructor<?> k : type.getDeclaredConstructors()) {
            if (!k.isSynthetic() && (best == null || k.getParameterCount() < best.getParameterCount())) best = k;
        }
        if (best == null) throw new NoSuchMethodException(type.getName() + " has no constructor");
        Class<?>[] p = best.getParameterTypes();
        Object[] args = new Object[p.length];
        for (int i = 0; i < p.length; i++) args[i] = empty(p[i]);
        best.setAccessible(true);
        return type.cast(best.newInstance(args));
    }

    private static Object empty(Class<?> t) {
        if (t == String.class) return "";
        if (t == boolean.class || t == Boolean.class) return false;
        if (t == int.class || t == Integer.class) return 0;
        if (t == long.class || t == Long.class) return 0L;
        if (t == short.class || t == Short.class) return (short) 0;
        if (t == byte.class || t == Byte.class) return (byte) 0;
        if (t == char.class || t == Character.class) return (char) 0;
        if (t == float.class || t == Float.class) return 0f;
        if (t == double.class || t == Double.class) return 0d;
        return null;
    }
}
