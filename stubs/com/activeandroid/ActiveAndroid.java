// Stand-in for the ActiveAndroid ORM, which no registry serves: opens the app's SQLite database and
// creates each Model's table the first time it is used.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {

    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<>();

    public static synchronized void initialize(Context context) {
        database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        created.clear();
    }

    /** The open database, with the table of the given Model class created if needed. */
    static synchronized SQLiteDatabase database(Class<? extends Model> type) {
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(type)).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : type.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
                }
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    /** Used by the query classes: the rows of a table that match, as Model objects. */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> read(Class<? extends Model> type, String where, String[] args, String limit) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = database(type).query(tableName(type), null, where, args, null, null, "Id", limit)) {
            while (cursor.moveToNext()) {
                Model row = type.getDeclaredConstructor().newInstance();
                row.load(cursor);
                rows.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** Used by the query classes: deletes the rows of a table that match. */
    public static void delete(Class<? extends Model> type, String where, String[] args) {
        database(type).delete(tableName(type), where, args);
    }

    static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    private static String sqlType(Class<?> type) {
        return type == int.class || type == long.class || type == Integer.class || type == Long.class
                ? "INTEGER" : "TEXT";
    }
}
