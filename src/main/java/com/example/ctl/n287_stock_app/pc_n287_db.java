package com.example.ctl.n287_stock_app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The master database N287.db. Its tables come with the file (from the app's assets on first
 * login, or from the company's server), so the helper creates none.
 */
public class pc_n287_db extends SQLiteOpenHelper {

    public pc_n287_db(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor doSQL(String i_sql) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(i_sql, null);
    }
}
