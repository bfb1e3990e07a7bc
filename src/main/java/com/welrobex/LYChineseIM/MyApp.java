/*
 * An Application class that holds the current user's id number in one static string field.
 */
package com.welrobex.LYChineseIM;

import android.app.Application;

public class MyApp extends Application {
    // 目前的 user id
    public static String now_id_number = "";

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
