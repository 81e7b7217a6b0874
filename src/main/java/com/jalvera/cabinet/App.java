package com.jalvera.cabinet;

import android.app.Application;

import org.xutils.x;

/**
 * Starts xUtils, which x.view() and x.http() need before any screen opens.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
