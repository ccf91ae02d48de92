/*
 * Opens a SQLite database at schema version 1 whose two lifecycle hooks do nothing, so a new
 * database starts with no tables.
 */
package com.nordevik.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens path + "sjsdk.db"; UserDBManager creates and upgrades the tables itself.
 */
public class SJBaseDbHelper extends SQLiteOpenHelper {

    public SJBaseDbHelper(Context context, String path) {
        // The name is joined by plain concatenation, so path must end with a separator.
        super(context, path + "sjsdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
