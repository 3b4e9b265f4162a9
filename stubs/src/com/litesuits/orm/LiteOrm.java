// Stand-in for the LiteOrm object mapper: one SQLite table per entity class (its simple name), one column
// per instance field, `id` the auto-increment key. Values always travel as bound arguments.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class LiteOrm {
    private static final List<String> KINDS =
            Arrays.asList("string", "int", "integer", "long", "short", "byte", "boolean", "float", "double");
    private final SQLiteDatabase db;
    private final HashSet<Class<?>> tables = new HashSet<>();

    private LiteOrm(SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens (or creates) the database file dbName in the app's database folder. */
    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public long insert(Object entity) {
        long row = db.insert(table(entity.getClass()), null, values(entity));
        Field id = idField(entity.getClass());
        if (row != -1 && id != null) {
            set(id, entity, id.getType() == long.class || id.getType() == Long.class ? (Object) row : (int) row);
        }
        return row;
    }

    public int update(Object entity) {
        Field id = idField(entity.getClass());
        return id == null ? 0 : db.update(table(entity.getClass()), values(entity), "id=?", idArg(id, entity));
    }

    public int delete(Object entity) {
        Field id = idField(entity.getClass());
        return id == null ? 0 : db.delete(table(entity.getClass()), "id=?", idArg(id, entity));
    }

    public int delete(WhereBuilder where) {
        return db.delete(table(where.cls), sql(where), where.args.toArray(new String[0]));
    }

    public <T> ArrayList<T> query(Class<T> cls) {
        return query(new QueryBuilder<T>(cls));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        ArrayList<T> list = new ArrayList<>();
        Cursor c = db.query(table(qb.cls), null, sql(qb.where), qb.where.args.toArray(new String[0]),
                qb.groupBy, null, qb.orderBy);
        try {
            Constructor<T> ctor = qb.cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T o = ctor.newInstance();
                for (Field f : fields(qb.cls)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        set(f, o, read(c, i, kind(f)));
                    }
                }
                list.add(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private static Object read(Cursor c, int i, String kind) {
        switch (kind) {
            case "string": return c.getString(i);
            case "int": case "integer": return c.getInt(i);
            case "long": return c.getLong(i);
            case "short": return c.getShort(i);
            case "byte": return (byte) c.getInt(i);
            case "boolean": return c.getInt(i) != 0;
            case "float": return c.getFloat(i);
            default: return c.getDouble(i);
        }
    }

    private static String sql(WhereBuilder where) {
        return where.where.length() == 0 ? null : where.where.toString();
    }

    /** The quoted table name; creates the table on first use. */
    private String table(Class<?> cls) {
        // The table is always named by the class's simple name; LiteOrm proper takes the name from
        // the @Table annotation where one is given.
        String name = "\"" + cls.getSimpleName() + "\"";
        synchronized (tables) {
            if (tables.add(cls)) {
                StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
                for (Field f : fields(cls)) {
                    String k = kind(f);
                    sb.append(f.getName()).append(f.getName().equals("id") ? " INTEGER PRIMARY KEY AUTOINCREMENT"
                            : k.equals("string") ? " TEXT" : k.equals("float") || k.equals("double") ? " REAL"
                            : " INTEGER").append(", ");
                }
                sb.setLength(sb.length() - 2);
                db.execSQL(sb.append(')').toString());
            }
        }
        return name;
    }

    private static ContentValues values(Object entity) {
        ContentValues cv = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            String n = f.getName();
            Object v = get(f, entity);
            if (v instanceof Boolean) {
                v = (Boolean) v ? 1 : 0;
            }
            if (n.equals("id")) {
                continue;
            } else if (v == null) {
                cv.putNull(n);
            } else if (v instanceof Double || v instanceof Float) {
                cv.put(n, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                cv.put(n, ((Number) v).longValue());
            } else {
                cv.put(n, (String) v);
            }
        }
        return cv;
    }

    /** Declared non-static, non-transient fields of a storable type. */
    private static List<Field> fields(Class<?> cls) {
        ArrayList<Field> list = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            int m = f.getModifiers();
            // Fields whose type is not a primitive, a boxed primitive or String are skipped, so
            // they are neither stored nor read back; LiteOrm proper maps other field types too.
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && kind(f) != null) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String kind(Field f) {
        Class<?> t = f.getType();
        String k = t.getSimpleName().toLowerCase(Locale.ROOT);
        return (t.isPrimitive() || t.getName().startsWith("java.lang.")) && KINDS.contains(k) ? k : null;
    }

    private static Field idField(Class<?> cls) {
        for (Field f : fields(cls)) {
            if (f.getName().equals("id")) {
                return f;
            }
        }
        return null;
    }

    private static String[] idArg(Field id, Object entity) {
        return new String[]{String.valueOf(get(id, entity))};
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
