/*
 * Wraps one SQLite table of order lines, creating it on first open and adding the price2 and
 * p_memo columns when a version-1 database is upgraded. The read and write methods each fetch
 * their own database handle from the helper. The table name lives in the TABLE_NAME field, though
 * the upgrade path spells app_stock directly.
 */
package com.example.ctl.n287_stock_app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConn extends SQLiteOpenHelper {
    public String TABLE_NAME = "app_stock";
    /**
     * Default schema version used by the two-argument constructor; a database file still at
     * version 1 is passed to onUpgrade when opened with it.
     */
    private static final int VERSION = 2;

    public DBConn(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DBConn(Context context, String name) {
        this(context, name, null, VERSION);
    }

    public DBConn(Context context, String name, int version) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run again without error from onUpgrade's else branch. Columns
        // with defaults (stock_no '1', kind_1 '1', is_up 'N', is_del 0) are filled automatically
        // when insert leaves them out.
        String sql = "CREATE TABLE IF NOT EXISTS main."
                + TABLE_NAME
                + "(_id INTEGER PRIMARY KEY NOT NULL , s_no INTEGER NOT NULL,"
                + "compno TEXT NOT NULL,"
                + "order_no TEXT NOT NULL,"
                + "barcode TEXT NOT NULL,"
                + "order_date TEXT,"
                + "prod_no TEXT,"
                + "prod_name TEXT,"
                + "qty INTEGER,"
                + "price REAL,"
                + "amount REAL,"
                + "cust_no TEXT,"
                + "cust_name TEXT,"
                + "sales_no TEXT,"
                + "stock_no TEXT DEFAULT '1' ,"
                + "is_tax TEXT,"
                + "kind TEXT NOT NULL,"
                + "kind_1 TEXT NOT NULL DEFAULT '1' ,"
                + "is_up TEXT  DEFAULT 'N' ,"
                + "is_del BOOLEAN NOT NULL default 0, "
                + "price2 REAL,"
                + "p_memo TEXT)";

        db.execSQL(sql);
    }

    /**
     * 當資料庫版本需要升級時，會調用此方法
     * 由版本1升級時，若缺少 price2 欄位則加入 price2 與 p_memo 欄位
     * @param oldVersion 舊的資料庫版本
     * @param newVersion 新的資料庫版本
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //檢查新版本是否比舊版本高
        if (newVersion > oldVersion) {
            //開啟一個事務
            db.beginTransaction();

            // Set only when the columns were actually added; otherwise the transaction ends
            // without being marked successful, and since no statement ran there is nothing to roll
            // back.
            boolean upgradeTo3 = false;
            switch (oldVersion) {
                case 1: //說明舊資料庫版本為1
                    // Checking first keeps the ALTER TABLE statements from failing on a version-1
                    // file that already has price2.
                    boolean isField = isFieldExist(db, "app_stock", "price2");
                    if (!isField) {
                        // Existing rows get price2 = 0 from the default, while p_memo stays null.
                        db.execSQL("ALTER TABLE app_stock ADD COLUMN price2 REAL DEFAULT 0");
                        db.execSQL("ALTER TABLE app_stock ADD COLUMN p_memo TEXT");
                        // 记录数据库的版本更新已成功
                        upgradeTo3=true;
                        oldVersion++;
                    }
                    break;
                default:
                    break;
            }

            if(upgradeTo3){
                db.setTransactionSuccessful();
            }

            db.endTransaction();
        } else {
            // Reached only when newVersion is not above oldVersion; because onCreate uses IF NOT
            // EXISTS, an existing table and its rows are kept.
            onCreate(db);
        }

    }



    public boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        boolean isExist = false;
        Cursor res = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (res.moveToFirst()) {
            do {
                int index = res.getColumnIndex("name");
                // Guards against a result with no name column; scanning then stops and the method
                // reports false.
                if (index == -1) {
                    break;
                }
                String name = res.getString(index);
                if (name.equals(fieldName)) {
                    isExist = true;
                }
            } while (res.moveToNext());
        }
        res.close();

        return isExist;
    }

    /**
     * Runs any raw query with no bound arguments; the caller owns the returned cursor and must
     * close it.
     */
    public Cursor doSQL(String i_sql) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(i_sql, null);
        return c;
    }

    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        return cursor;
    }

    public long insert(String barcode, String oder_date, String prod_no, String prod_name, Integer qty, float price, String cust_no) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("barcode", barcode);
        cv.put("order_date", oder_date);
        cv.put("prod_no", prod_no);
        cv.put("prod_name", prod_name);
        cv.put("qty", qty);
        cv.put("price", price);
        // Amount is computed here from the two inputs, for example qty 3 at price 2.5 stores 7.5.
        cv.put("amount", qty * price);
        cv.put("cust_no", cust_no);

        long row = db.insert(TABLE_NAME, null, cv);
        return row;
    }

    public boolean update(String id1,String barcode,String order, String cust_no, String kind, int qty, float price, String t_memo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();

        args.put("qty", qty);
        args.put("price", price);
        // Amount is recomputed so it stays equal to qty times price after an edit.
        args.put("amount", qty * price);
        args.put("p_memo",t_memo );

        // A row changes only if all five key values match; the method returns true when at least
        // one row was updated.
        return db.update(TABLE_NAME, args, "_id=?  and barcode=? and order_no=? and cust_no=? and kind=? ",
                new String[]{String.valueOf(id1), String.valueOf(barcode), String.valueOf(order), String.valueOf(cust_no), String.valueOf(kind)}) > 0;
    }

    public boolean update_kind_1(String id1,String barcode, String kind, String kind_1) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();

        args.put("kind_1", kind_1);
        // Matched on id, barcode and kind only, without order number or customer.
        return db.update(TABLE_NAME, args, "_id=?  and barcode=? and kind=? ",
                new String[]{String.valueOf(id1), String.valueOf(barcode), String.valueOf(kind)}) > 0;
    }

    public boolean delete(String id1,String barcode, String order, String cust_no,  String kind) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "_id=?  and barcode=? and order_no=? and cust_no=? and kind=?";
        return db.delete(TABLE_NAME,where,new String[]{String.valueOf(id1), String.valueOf(barcode), String.valueOf(order), String.valueOf(cust_no), String.valueOf(kind)})>0;
    }

    public boolean delete_id(String order, String cust_no,  String kind) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "order_no=? and cust_no=? and kind=?";
        // Removes every line of one order for the given customer and kind, whatever their ids.
        return db.delete(TABLE_NAME,where,new String[]{String.valueOf(order), String.valueOf(cust_no), String.valueOf(kind)})>0;
    }

    public void deleteAll () {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties the table but keeps its structure, unlike onDropTable.
        db.execSQL("DELETE FROM " + TABLE_NAME);
    }

    public void onDropTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
    }
}
