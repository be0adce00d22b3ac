/*
 * Opens a named SQLite database at schema version 1 and, when it is first created, builds the
 * CMSEvents table that BatchEventManager reads and writes.
 */
package com.wellato.sdk.client;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the CMS events table
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public DatabaseHandler(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, EventID values only grow and are not reused after deletes, which
        // keeps the oldest-first batch order stable.
        String CREATE_TABLE = " CREATE TABLE IF NOT EXISTS CMSEvents(" +
                "EventID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "EventJSON BLOB," +
                "EventRequestID TEXT)";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
