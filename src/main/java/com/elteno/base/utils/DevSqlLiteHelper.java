/*
 * Stores one device id in a one-table SQLite database. getStoredUuid reads the first row, and
 * updateUuid always writes the same fixed row, so this class keeps at most one id.
 */
package com.elteno.base.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the one stored device id in the database, beside the SD file and the prefs.
 */
public class DevSqlLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "mstdv.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "dev_uuid";
    private static final String COLUMN_UUID = "uuid";

    public DevSqlLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the database file is first opened, through either getter below.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, " + COLUMN_UUID + " TEXT)");
    }

    /**
     * Runs only once DB_VERSION is raised above the stored version; it does nothing, so a raise
     * keeps the old table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored id, or null when none is stored.
     */
    public String getStoredUuid() {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_UUID}, null, null, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the id in the one row, replacing the one stored before.
     */
    public void updateUuid(String uuid) {
        ContentValues values = new ContentValues();
        // The _id is always 1, so replace overwrites the same row instead of adding another.
        values.put("_id", 1);
        values.put(COLUMN_UUID, uuid);
        getWritableDatabase().replace(TABLE, null, values);
    }
}
