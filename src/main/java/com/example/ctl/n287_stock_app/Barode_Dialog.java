/*
 * Lets the user pick a product from the company's prod_d_<code> table by number or name prefix and
 * returns the chosen product number and barcode to the caller as an activity result. The caller
 * passes the company code (t_Compno) and an optional scanned barcode (t_barcode); a barcode first
 * resolves to its product number, which seeds the search box. q_kind holds the searched column,
 * and A_barcode widens only the first search, then is cleared.
 */
package com.example.ctl.n287_stock_app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class Barode_Dialog extends AppCompatActivity {

    ListView list1;
    private pc_n287_db pcheper;
    private DBConn helper;
    public Button bt1, bt2;
    private TextView show_t1;
    public EditText e_barcode;
    /**
     * q_kind is spliced into the SQL as a column name; the two buttons switch it between prod_no
     * and prod_name2.
     */
    String q_kind = "prod_no", st_barcode = "", st_prod = "";
    String A_Compno;
    String A_Sales_no;
    String A_cust_no;
    String A_order_no;
    String A_tax_kind;
    String A_Kind;
    String A_barcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barode__dialog);

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#3B3B3B"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);


        MyApplication.getInstance().addActivity(this);
        helper = new DBConn(this, "zang.db");
        pcheper = new pc_n287_db(this, "N287.db", null, 1);

        Intent intent1 = this.getIntent();
        // The extras must carry both keys; the company code becomes the table-name suffix.
        A_Compno = intent1.getExtras().getString("t_Compno");
        A_barcode = intent1.getExtras().getString("t_barcode");



        bt1 = (Button) findViewById(R.id.bt1);
        bt2 = (Button) findViewById(R.id.bt2);
        show_t1 = (TextView) findViewById(R.id.textView35);
        list1 = (ListView) findViewById(R.id.listView);
        e_barcode = (EditText) findViewById(R.id.e_barcode);

        if (!(A_barcode.equals(""))) {

            // Exact match after rtrim; if no product has this barcode, no search runs and the list
            // stays empty.
            Cursor p_prod = pcheper.getReadableDatabase().rawQuery("select * from prod_d_" + A_Compno.trim() + " where rtrim(bar_code)=? ",
                    new String[]{A_barcode.trim()});
            int rows_num = p_prod.getCount();

            if (rows_num != 0) {
                p_prod.moveToFirst();
                e_barcode.setText(p_prod.getString(p_prod.getColumnIndex("prod_no")));
                prod_search();
            }
            p_prod.close();

        } else {

            prod_search();
        }
    }


    public void prod_search_bt(View v) {
        prod_search();
    }

    public void prod_search() {
        // The trailing % makes a prefix match; empty input becomes "%" and lists every row.
        String prod_barcode = e_barcode.getText().toString().trim() + "%";
        Cursor p_barcode = pcheper.getReadableDatabase().rawQuery("select * from prod_d_" + A_Compno.trim() + " where ( (rtrim(" + q_kind + ") like ?)   ) ",
                new String[]{prod_barcode.trim()});

        // While a scanned barcode is pending, products whose barcode starts with it also match;
        // clearing A_barcode keeps later searches on q_kind alone.
        if (!(A_barcode.trim().equals(""))) {
            p_barcode.close();
            p_barcode = pcheper.getReadableDatabase().rawQuery("select * from prod_d_" + A_Compno.trim() + " where ( (rtrim(" + q_kind + ") like ?) or (rtrim(bar_code) like ?) ) ",
                    new String[]{prod_barcode.trim(), A_barcode.trim() + "%"});
            A_barcode="";
        }

        // SimpleCursorAdapter requires an _id column in the result, which select * must supply
        // from the table.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.dialog_barode_file, p_barcode
                , new String[]{"prod_no", "prod_name2"}
                , new int[]{R.id.item_cust_no, R.id.item_cust_name}, 0);

        // Closes the previous adapter's cursor before replacing it, so repeated searches do not
        // leave cursors open.
        if (list1.getAdapter() != null) ((SimpleCursorAdapter) list1.getAdapter()).getCursor().close();
        list1.setAdapter(adapter);
        list1.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cc = (Cursor) list1.getAdapter().getItem(position);
                st_barcode = cc.getString(cc.getColumnIndex("bar_code"));
                st_prod = cc.getString(cc.getColumnIndex("prod_no"));

                // Reuses the launching Intent, so the result carries the caller's original extras
                // plus p2_up, t_barcode and t_prod.
                Intent intent = getIntent();
                Bundle bundle = intent.getExtras();
                bundle.putString("p2_up", "barcode_OK");
                bundle.putString("t_barcode", st_barcode.trim());
                bundle.putString("t_prod", st_prod.trim());
                intent.putExtras(bundle);
                Barode_Dialog.this.setResult(RESULT_OK, intent);
                Barode_Dialog.this.finish();
            }
        });
    }

    public void black_ck(View v) {
        finish();
    }

    /**
     * Switches to number search and highlights bt1; q_barcode_bt1 does the reverse for name
     * search.
     */
    public void q_barcode_bt(View v) {
        bt1.setBackgroundColor(Color.parseColor("#2F90BD"));
        bt2.setBackgroundResource(R.drawable.ap_bt2);
        show_t1.setText("編號輸入： ");
        q_kind = "prod_no";
        prod_search();
    }

    public void q_barcode_bt1(View v) {
        q_kind = "prod_name2";
        show_t1.setText("名稱輸入： ");
        bt1.setBackgroundResource(R.drawable.ap_bt2);
        bt2.setBackgroundColor(Color.parseColor("#2F90BD"));
        prod_search();
    }


//關閉資料庫*************************************************************************************

    @Override
    protected void onDestroy() {
        // Both database helpers opened in onCreate are closed here before the activity goes away.
        helper.close();
        pcheper.close();
        super.onDestroy();
    }

    //鍵盤隱藏與輕觸螢幕隱藏鍵盤輔助*************************************************************************************
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        } else {
            return super.onTouchEvent(event);
        }
    }


}
