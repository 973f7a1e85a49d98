/*
 * Opens or creates godargo.db. On the first open, onCreate runs the table statement that
 * UMessageBean.getSQLStr supplies.
 */
package com.selnotra.godargo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnotra.godargo.bean.UMessageBean;

/**
 * The app's local database; it holds the received push messages (tab_umeng_msg).
 */
public class SQLiteDBHelperImp extends SQLiteOpenHelper {
    private static final String DB_NAME = "godargo.db";
    /**
     * Raising this number sends existing databases through onUpgrade instead of onCreate.
     */
    private static final int DB_VERSION = 1;

    public SQLiteDBHelperImp(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UMessageBean.getSQLStr());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
