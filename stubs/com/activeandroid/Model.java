// Stands in for ActiveAndroid's Model (ORM library, not served): a row of its table, with its
// @Column fields as the columns (boolean, the only type the app's models use).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {
    private Long id;

    /**
     * Inserts the row the first time, then updates it.
     */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : getClass().getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    values.put(column.name(), field.getBoolean(this));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = ActiveAndroid.tableName(getClass());
        if (id == null) {
            id = db.insert(table, null, values);
        } else {
            db.update(table, values, "Id = ?", new String[] {String.valueOf(id)});
        }
    }

    /**
     * The first row of the model's table, or null when it is empty (used by the query classes).
     */
    public static Model loadFirst(Class<? extends Model> type) {
        Cursor cursor = ActiveAndroid.getDatabase().query(ActiveAndroid.tableName(type), null, null, null, null, null, "Id", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Model model = type.getDeclaredConstructor().newInstance();
            model.loadFromCursor(cursor);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
    }

    private void loadFromCursor(Cursor cursor) throws IllegalAccessException {
        id = cursor.getLong(cursor.getColumnIndex("Id"));
        for (Field field : getClass().getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                field.setAccessible(true);
                field.setBoolean(this, cursor.getInt(cursor.getColumnIndex(column.name())) != 0);
            }
        }
    }
}
