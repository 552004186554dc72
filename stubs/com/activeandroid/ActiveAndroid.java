// Stands in for ActiveAndroid (ORM library, not served): opens the configured SQLite database and
// makes a table for each registered model.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;

    /**
     * Opens the database of the configuration; a second call reopens it, as a new process would.
     */
    public static synchronized void initialize(final Configuration configuration) {
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(configuration.context, configuration.databaseName, null, configuration.databaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db, configuration);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createTables(db, configuration);
            }
        };
    }

    static synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    private static void createTables(SQLiteDatabase db, Configuration configuration) {
        for (Class<? extends Model> type : configuration.modelClasses) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : type.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    // Every @Column becomes an INTEGER column whatever the field's type, unlike
                    // ActiveAndroid, which takes the SQLite type from the field's Java type.
                    sql.append(", ").append(column.name()).append(" INTEGER");
                }
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }
}
