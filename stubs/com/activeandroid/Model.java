// Stand-in for the ActiveAndroid ORM, which no registry serves: a row of the table named by the
// subclass's @Table, its @Column fields read and written by reflection.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {

    private Long id;

    /** Inserts the row, or updates it when it was read from or saved to the table before. */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : getClass().getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(column.name());
                } else if (value instanceof Number) {
                    values.put(column.name(), ((Number) value).longValue());
                } else if (value instanceof java.lang.Enum) {
                    values.put(column.name(), ((java.lang.Enum<?>) value).name());
                } else {
                    // Unlike ActiveAndroid, which stores booleans as numbers and dates or related
                    // Models by their time or id, this stub writes any such value as its toString
                    // text.
                    values.put(column.name(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (id == null) {
            // ActiveAndroid's save returns this id; here it is kept only to turn later saves into
            // updates.
            id = ActiveAndroid.database(getClass()).insert(table, null, values);
        } else {
            ActiveAndroid.database(getClass()).update(table, values, "Id = ?", new String[]{String.valueOf(id)});
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    final void load(Cursor cursor) throws IllegalAccessException {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : getClass().getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            int index = cursor.getColumnIndexOrThrow(column.name());
            Class<?> type = field.getType();
            field.setAccessible(true);
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(this, null);
                }
            } else if (type == int.class || type == Integer.class) {
                field.set(this, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(this, cursor.getLong(index));
            } else if (type.isEnum()) {
                field.set(this, java.lang.Enum.valueOf((Class<? extends java.lang.Enum>) type, cursor.getString(index)));
            } else {
                field.set(this, cursor.getString(index));
            }
        }
    }
}
