/*
 * Opens the device database whose name and version are set in DeviceDB.
 */
package com.jalvera.cabinet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceOpenHelper extends SQLiteOpenHelper {

    public DeviceOpenHelper(Context context) {
        super(context, DeviceDB.DATABASE_NAME, null, DeviceDB.VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, and creates the device list table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DeviceDB.DeviceList.SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
