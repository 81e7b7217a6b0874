package com.jalvera.cabinet.db;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context DeviceOpenHelper opens device.db through; it keeps the app's own database folder.
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }
}
