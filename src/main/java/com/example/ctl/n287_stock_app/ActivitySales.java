/*
 * Lets a user build one stock order (sales, sales return, purchase or purchase return, chosen by
 * the s_kind extra) by scanning or looking up barcodes. Each line is kept in the local app_stock
 * table, and the finished order is posted as JSON to a configured server page. onCreate reads the
 * order key from the intent, and show_data_fun reloads the list, totals and header. Barcode entry
 * runs through barcode_add_data or the lookup dialogs into add_rec, which inserts or increments a
 * row and sets in_edit so the next refresh opens single_sale_edit. go1 starts UP_FileAsync, which
 * sends json_parse output and, on success, marks the rows uploaded and closes.
 */
package com.example.ctl.n287_stock_app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySales extends AppCompatActivity {
    /**
     * Name of the shared-preferences file read in onCreate; its db_addr entry gives the upload
     * server address.
     */
    public static final String PREFS_NAME="MyPrefsFile";
    /**
     * Writable handle to the order database, opened once in onCreate and used by the upload result
     * dialogs to mark rows as uploaded.
     */
    private SQLiteDatabase db;
    private TextView show_yy,show_order,e_cust_name,lab_cv_name;
    public EditText dateText;
    private SharedPreferences settings;
    private EditText e_cust_no,add_bar;
    private Spinner tax_s;
    private Button bt1,bt2,up_bt,cust_bt,code_bt;
    /**
     * Opens zang.db, which holds the app_stock order lines that this screen lists, inserts,
     * updates and uploads.
     */
    private DBConn helper;
    /**
     * Opens N287.db, whose per-company tables (cust_, vend_, prod_d_ and old_inout_ followed by
     * the company number) supply customers, vendors, products and past prices.
     */
    private pc_n287_db pcheper;
    /**
     * A_Recno is the daily sequence part of a new order number; A_id is the _id of the row whose
     * toggle was last pressed in the list.
     */
    Integer A_Recno=0,A_id=0;
    /**
     * edit_kind is 0 for a new order, whose number add_rec must generate, and 1 when onCreate was
     * given an existing order number to reuse.
     */
    Integer edit_kind,rep_Recno=0;
    /**
     * A_Kind is the order kind: "A" and "2" use the customer tables, "1" and "B" the vendor
     * tables. is_new records whether add_rec inserted a row ("Y") or only raised an existing
     * quantity ("N"), which decides the row show_data_fun opens next.
     */
    String A_Kind,order_no,is_new="Y",DATABASE_TABLE="app_stock";
    /**
     * Set to "Y" when the next refresh should keep the scroll position in A_position;
     * show_data_fun sets it back to "N" after every refresh.
     */
    String is_up_data="N";
    ListView list1;
    private int mYear, mMonth, mDay;
    private TextView s_tot;
    //新增日期
    String s_date;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    /**
     * A_up_aspx is the upload URL and stays empty while no server address is saved; t_json holds
     * the last posted body or the response text read so far.
     */
    String jsonstr,A_up_aspx,t_json,A_cust_no,A_edit,A_Sales_no;
    /**
     * Line sequence number given to the next inserted row; show_data_fun resets it to the row
     * count of the shown tab, and add_rec increments it before each insert.
     */
    Integer s_no=0;
    List<Boolean> listShow;
    my_list_check adapter;
    /**
     * kind_1 and kind_2 values chosen in the upload dialog and sent in the JSON header; each stays
     * "1" unless the second radio button of its pair is checked.
     */
    String t_kind_1="1",t_kind_2="1";
    /**
     * Upload outcome read from the server reply: "Y" for the success text, "N" for the failure
     * text, "NULL" otherwise. It selects the result message and whether rows are marked uploaded.
     */
    String up_ok="NULL";
    /**
     * in_edit is set by add_rec so the following show_data_fun call opens the editor for the
     * affected row; show_data_fun clears it again.
     */
    String A_Compno,t_kind,in_edit="N";
    private GoogleApiClient client;
    /**
     * t_kind1 is the tab being shown, matched against the kind_1 column ("1" for the first tab,
     * "2" for the second); t_kind11 is the opposite value a row toggle moves to. t_is_up is the
     * loaded order's is_up flag, where "Y" locks editing.
     */
    String A_order_no,t_kind1="1",t_kind11="1",t_is_up;
    /**
     * List position restored after the editor returns; it is set to the tapped row, or to the row
     * count when a newly added row is opened.
     */
    Integer A_position;
    /**
     * t_cv_name is the party label (customer or vendor) used in messages; A_prod_no narrows a
     * barcode to one product when several share it, and empty means no narrowing.
     */
    String t_cv_name="",A_prod_no;
    /**
     * Becomes "Y" only after fun_check_cust_no finds the entered party number in the master table;
     * prod_search1 and barcode_add_data require it.
     */
    String ck_cust="N";
    /**
     * Spinner labels. The stored is_tax code is the selected position plus one, so the first entry
     * maps to "1" and the last to "4".
     */
    String[] tax_kind = {"應稅","零稅","免稅","含稅"};
    String A_tax_kind,A_barcode;
    private ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_sales);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#3B3B3B"));
        // Paints the action bar with a fixed dark grey.
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        MyApplication.getInstance().addActivity(this);
        helper=new DBConn(this,"zang.db");
        db = helper.getWritableDatabase();
        pcheper=new pc_n287_db(this,"N287.db",null,1);
        settings=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The upload endpoint is the saved db_addr value with the page name appended, or blank
        // while no address is saved.
        String db_addr=settings.getString("db_addr","");
        A_up_aspx=db_addr.trim().equals("") ? "" : db_addr + "/N287_json.aspx";
        tax_s=(Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> tax_adr = new ArrayAdapter<>(this,R.layout.myspinner, tax_kind);
        tax_adr.setDropDownViewResource(R.layout.myspinner);
        tax_s.setAdapter(tax_adr);
        // Default tax choice is the last entry, code "4"; the purchase kinds below switch to the
        // first entry, code "1".
        tax_s.setSelection(3);
        A_tax_kind="4";
        tax_s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Spinner position 0..3 becomes the string code "1".."4" that add_rec stores in
                // is_tax.
                A_tax_kind=Integer.toString(position+1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        bt1=(Button)findViewById(R.id.tab1);
        bt2=(Button)findViewById(R.id.tab2);
        up_bt=(Button) findViewById(R.id.button8);
        code_bt=(Button) findViewById(R.id.button10);
        cust_bt=(Button) findViewById(R.id.button20);
        e_cust_name=(TextView) findViewById(R.id.e_cust_name);
        s_tot=(TextView) findViewById(R.id.s_tot);
        add_bar=(EditText) findViewById(R.id.add_bar);
        show_yy=(TextView) findViewById(R.id.show_year);
        dateText=(EditText) findViewById(R.id.ed_date);
        lab_cv_name=(TextView) findViewById(R.id.textView4);
        e_cust_no=(EditText) findViewById(R.id.e_cust_no);
        // Client for the App Indexing API; onStart connects it and onStop disconnects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        show_order= (TextView) findViewById(R.id.text);
        t_kind1="1";
        t_kind11="1";
        // Defaults set before the intent is read. The extras bundle must carry s_order, s_cust_no,
        // s_kind, A_Compno, A_Sales_no and A_edit, because each value is later trimmed or compared
        // directly.
        A_Kind="A";A_order_no="";A_cust_no="";A_Sales_no="";A_Compno="";A_barcode="";A_edit="N";edit_kind=0;t_is_up="N";A_position=0;A_prod_no="";
        Intent intent1=this.getIntent();
        A_order_no=intent1.getExtras().getString("s_order");
        A_cust_no=intent1.getExtras().getString("s_cust_no");
        A_Kind=intent1.getExtras().getString("s_kind");
        A_Compno=intent1.getExtras().getString("A_Compno");
        A_Sales_no=intent1.getExtras().getString("A_Sales_no");
        A_edit=intent1.getExtras().getString("A_edit");
        // t_kind keeps the trimmed kind; add_rec writes it to the kind column of each new row.
        t_kind="A";
        t_kind=A_Kind.trim();
        // Each known kind sets the title, the party label and the default tax choice. Any other
        // kind keeps the layout's labels and tax code "4".
        if(t_kind.equals("A")){
            getSupportActionBar().setTitle("銷貨訂單維護");lab_cv_name.setText("客戶編號");t_cv_name="客戶";e_cust_name.setText("客戶簡稱");
            tax_s.setSelection(3);
            A_tax_kind="4";
        }
        if(t_kind.equals("2")){
            getSupportActionBar().setTitle("銷(退)訂單維護");lab_cv_name.setText("客戶編號");t_cv_name="客戶";e_cust_name.setText("客戶簡稱");
            tax_s.setSelection(3);
            A_tax_kind="4";
        }
        if(t_kind.equals("1")){
            getSupportActionBar().setTitle("進貨訂單維護");lab_cv_name.setText("廠商編號");t_cv_name="廠商";e_cust_name.setText("廠商簡稱");
            tax_s.setSelection(0);
            A_tax_kind="1";
        }
        if(t_kind.equals("B")){
            getSupportActionBar().setTitle("進(退)訂單維護");lab_cv_name.setText("廠商編號");t_cv_name="廠商";e_cust_name.setText("廠商簡稱");
            tax_s.setSelection(0);
            A_tax_kind="1";
        }
        // Today's date fills the date field; setDateFormat also sets s_date and the year label.
        calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH );
        dateText.setText(setDateFormat(mYear, mMonth, mDay));
        // A non-empty order number means an existing order. edit_kind 1 makes add_rec reuse that
        // number, and the first load fills the list and header from the stored rows.
        if(!A_order_no.equals("")){
            edit_kind=1;
            show_data_fun();
        }
        // For sales orders (kind "A") the tax type stays at its default; the user cannot change
        // it.
        if(A_Kind.equals("A")){
            tax_s.setEnabled(false);
        }
    }
    /**
     * Back handler; it closes the screen without setting a result.
     */
    public void black_ck(View v) {
        finish();
    }
    /**
     * Shows the first tab (kind_1 "1") by highlighting its button and reloading. add_rec also
     * calls it with null after an insert.
     */
    public void tab1_fun(View v) {
        t_kind1="1";
        bt1.setBackgroundColor(Color.parseColor("#2F90BD"));
        bt2.setBackgroundResource(R.drawable.ap_bt2);
        show_data_fun();
    }
    /**
     * Shows the second tab (kind_1 "2") and reloads the list.
     */
    public void tab2_fun(View v) {
        t_kind1="2";
        bt1.setBackgroundResource(R.drawable.ap_bt2);
        bt2.setBackgroundColor(Color.parseColor("#2F90BD"));
        show_data_fun();
    }
    public void show_data(View v) {
        show_data_fun();
    }
    /**
     * Reloads the list for the current order key and tab t_kind1, then fills the totals and header
     * and sets which controls are editable. It restores the scroll position and, when in_edit is
     * set, opens single_sale_edit for the row add_rec just touched. It also installs the handler
     * that opens the editor for a tapped row.
     */
    public void show_data_fun() {
        list1=(ListView) findViewById(R.id.list);
        SQLiteDatabase db=helper.getReadableDatabase();
        // Rows must match company, order number, kind, party number and tab. The rtrim on each
        // column lets padded stored values match the trimmed keys.
        Cursor c=db.query(DATABASE_TABLE,
                null,
                "rtrim(compno)=? and rtrim(order_no)=? and rtrim(kind)=? and rtrim(cust_no)=? and trim(kind_1)=?  ",new String[]{A_Compno.trim(),A_order_no.trim(),A_Kind,A_cust_no.trim(),t_kind1.trim()},
                null, null, null, null);
        Integer c_ii=c.getCount();
        // When the order is opened for editing and the first tab is empty, the code switches to
        // the second tab and queries again. An order whose lines all sit in tab 2 therefore still
        // shows them.
        if(A_edit.equals("Y")){
            if(c_ii.equals(0)){
                t_kind1="2";
                bt1.setBackgroundResource(R.drawable.ap_bt2);
                bt2.setBackgroundColor(Color.parseColor("#2F90BD"));
                c.close();
                c=db.query(DATABASE_TABLE,
                        null,
                        "rtrim(compno)=? and rtrim(order_no)=? and rtrim(kind)=? and rtrim(cust_no)=? and trim(kind_1)=?  ",new String[]{A_Compno.trim(),A_order_no.trim(),A_Kind,A_cust_no.trim(),t_kind1.trim()},
                        null, null, null, null);
            }
        }
        // The is_del column is bound to toggle tb1, but my_list_check sets the checked state
        // itself on every bind.
        adapter  = new my_list_check(this, R.layout.a_row, c,new String[]{"s_no","barcode","prod_name","qty","price","amount","is_del"},
                new int[]{R.id.item_id, R.id.item_cust_no,R.id.item_prod_name, R.id.item_cust_name, R.id.item_price,R.id.item_amount,R.id.tb1},R.id.tb1,"is_del");
        list1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        int count = adapter.getCount();
        // Header fields are refreshed only when the tab has rows; an empty tab leaves the date,
        // party and tax fields as they were.
        if(count!=0) {
            SQLiteDatabase t_db = helper.getWritableDatabase();
            // Totals ignore kind_1, so they cover both tabs. For example, two rows of amount 50 in
            // tab 1 and one row of 30 in tab 2 give a count of 3 and an amount of 80.0.
            Cursor t_c = t_db.rawQuery("select count(*) as tt , sum(amount) as amt from app_stock where rtrim(compno)=? and rtrim(order_no)=? and rtrim(cust_no)=? and kind=? ",
                    new String[]{A_Compno.trim(), A_order_no.trim(), A_cust_no.trim(), A_Kind.trim()});
            t_c.moveToFirst();
            int t_qty = t_c.getInt(t_c.getColumnIndex("tt"));
            float amt = t_c.getFloat(t_c.getColumnIndex("amt"));
            t_c.close();
            s_tot.setText("合計筆數 " + String.valueOf(t_qty)+"  金額 "+String.valueOf(amt));
            c.moveToFirst();
            show_order.setText("訂單編號：" + A_order_no);
            dateText.setText(c.getString(c.getColumnIndex("order_date")));
            e_cust_no.setText(c.getString(c.getColumnIndex("cust_no")));
            e_cust_name.setText(c.getString(c.getColumnIndex("cust_name")));
            // is_tax holds codes "1".."4"; subtracting one maps the code back to the spinner
            // position.
            tax_s.setSelection(c.getInt(c.getColumnIndex("is_tax")) -1 );
            t_kind=c.getString(c.getColumnIndex("kind"));
            t_is_up=c.getString(c.getColumnIndex("is_up"));
            // An uploaded order ("Y") becomes read-only. Otherwise only adding lines and uploading
            // stay enabled, and date, party and tax are locked because the order already has rows.
            if(t_is_up.equals("Y")){
                up_bt.setEnabled(false);code_bt.setEnabled(false);cust_bt.setEnabled(false);
                dateText.setEnabled(false);
                e_cust_no.setEnabled(false);add_bar.setEnabled(false);tax_s.setEnabled(false);
            }else {
                up_bt.setEnabled(true);code_bt.setEnabled(true);add_bar.setEnabled(true);
                dateText.setEnabled(false);
                e_cust_no.setEnabled(false);cust_bt.setEnabled(false);tax_s.setEnabled(false);
            }
        }
        // The next line number starts from the shown tab's row count, so the next insert gets
        // count+1.
        s_no=0;s_no=count;
        list1.setAdapter(adapter);
        c.isLast();
        // After the editor saves a change the list returns to the edited row; otherwise it scrolls
        // to the last row.
        if(is_up_data.equals("Y")) {
            list1.setSelection(A_position);
        }else {
            list1.setSelection(count);
        }
        is_up_data="N";
        // in_edit is consumed here, so the editor opens only once for each add_rec call.
        if(in_edit.equals("Y")){
            in_edit="N";
            // "N" means add_rec raised the quantity of an existing return line. That row need not
            // be the last one, so it is found again by barcode and product number.
            if(is_new.equals("N")){
                is_new="Y";
                String new_rec = add_bar.getText().toString().trim();
                SQLiteDatabase db2 = helper.getReadableDatabase();
                Cursor c_is_rep = db2.query(DATABASE_TABLE, null,
                        "rtrim(compno)=? and rtrim(order_no)=? and rtrim(kind)=? and rtrim(cust_no)=? and rtrim(barcode)=? and rtrim(prod_no)=? ",
                        new String[]{A_Compno.trim(),order_no.trim(),A_Kind, A_cust_no.trim(),new_rec.trim(), A_prod_no.trim()}, null, null, null);
                // Barcode input and product filter are cleared before the editor opens, so the
                // next scan starts empty.
                add_bar.setText("");A_prod_no="";
                if (c_is_rep.getCount() != 0) {
                    c_is_rep.moveToFirst();
                    String st_barcode = c_is_rep.getString(c.getColumnIndex("barcode"));
                    Integer id1 = c_is_rep.getInt(c_is_rep.getColumnIndex("_id"));
                    Intent intent = new Intent(getApplicationContext(), single_sale_edit.class);
                    Bundle bag = new Bundle();
                    bag.putString("s_order", A_order_no);
                    bag.putString("s_cust_no", A_cust_no);
                    bag.putString("s_kind", A_Kind);
                    bag.putString("A_Compno", A_Compno);
                    bag.putString("A_Sales_no", A_Sales_no);
                    bag.putInt("id1", id1);
                    bag.putString("barcode", st_barcode);
                    intent.putExtras(bag);
                    // Request code 0 is shared with the barcode picker; onActivityResult tells the
                    // two apart by the p2_up extra.
                    startActivityForResult(intent, 0);
                }
            }else {
                // A newly inserted row is in tab 1 and is the last row of the reloaded cursor, so
                // that row is opened. A_position is set to the count so the list can scroll back
                // to it later.
                c.moveToLast();
                A_position=c.getCount();
                String st_barcode = c.getString(c.getColumnIndex("barcode"));
                Integer id1 = c.getInt(c.getColumnIndex("_id"));
                Intent intent = new Intent(getApplicationContext(), single_sale_edit.class);
                Bundle bag = new Bundle();
                bag.putString("s_order", A_order_no);
                bag.putString("s_cust_no", A_cust_no);
                bag.putString("s_kind", A_Kind);
                bag.putString("A_Compno", A_Compno);
                bag.putString("A_Sales_no", A_Sales_no);
                bag.putInt("id1", id1);
                bag.putString("barcode", st_barcode);
                intent.putExtras(bag);
                startActivityForResult(intent, 0);
            }
        }
        // Taps open the editor only while the order has not been uploaded; the row's _id and
        // barcode identify the row to single_sale_edit.
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(t_is_up.equals("N")) {
                    Cursor cc = (Cursor) list1.getAdapter().getItem(position);
                    String st_barcode = cc.getString(cc.getColumnIndex("barcode"));
                    Integer id1 = cc.getInt(cc.getColumnIndex("_id"));
                    A_position = position;
                    Intent intent = new Intent(getApplicationContext(), single_sale_edit.class);
                    Bundle bag = new Bundle();
                    bag.putString("s_order", A_order_no);
                    bag.putString("s_cust_no", A_cust_no);
                    bag.putString("s_kind", A_Kind);
                    bag.putString("A_Compno", A_Compno);
                    bag.putString("A_Sales_no", A_Sales_no);
                    bag.putInt("id1", id1);
                    bag.putString("barcode", st_barcode);
                    intent.putExtras(bag);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            Bundle bundle2=data.getExtras();
            String page2Result=bundle2.getString("p2_up");
            String t_barcode=bundle2.getString("t_barcode");
            if(page2Result.equals("OK")){
                is_up_data="Y";
                show_data_fun();
            }
            if(page2Result.equals("barcode_OK")){
                add_bar.setText(t_barcode);
                add_bar.selectAll();
                A_prod_no = bundle2.getString("t_prod");
                add_rec();
            }
        }
    }
    /**
     * Opens the barcode picker activity with the current input as its starting value. It runs only
     * after the party number checks out and both the party and date fields are filled.
     */
    public void prod_search1(View v) {
        fun_check_cust_no();
        if (ck_cust.equals("Y")) {
            if (e_cust_no.getText().toString().trim().equals("") || dateText.getText().toString().trim().equals("")) {
                msg.show(this, t_cv_name + "、日期不能空白");
            } else {
                Intent intent = new Intent(getApplicationContext(), Barode_Dialog.class);
                Bundle bag = new Bundle();
                bag.putString("t_Compno", A_Compno.trim());
                bag.putString("t_barcode", add_bar.getText().toString().trim());
                intent.putExtras(bag);
                startActivityForResult(intent, 0);
            }
        }
    }
    /**
     * Lists products whose barcode starts with the input; the trailing % makes a LIKE prefix
     * match, and empty input lists every product. Picking one sets the barcode and product number
     * and calls add_rec. Unlike prod_search1, this path does not re-check the party number.
     */
    public void prod_search(View v) {
        String prod_barcode = add_bar.getText().toString().trim() + "%";
        if (e_cust_no.getText().toString().trim().equals("") || dateText.getText().toString().trim().equals("")) {
            msg.show(this, t_cv_name + "、日期不能空白");
        } else {
            SQLiteDatabase db = pcheper.getReadableDatabase();
            // The product table name is built from the company number, so each company reads its
            // own prod_d_ table.
            final Cursor p_barcode = db.query("prod_d_" + A_Compno.trim(), null, "rtrim(bar_code) like ?", new String[]{prod_barcode}, null, null, null);
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.dialog_cust_file, p_barcode,
                    new String[]{"bar_code","prod_name2"}, new int[]{R.id.item_cust_no, R.id.item_cust_name}, 0);
            AlertDialog.Builder prod_Builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.my_dialog_title, null);
            prod_Builder.setCustomTitle(view);
            prod_Builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(
                        DialogInterface dialog, int which) {
                    // The dialog item index equals the cursor row, so moving the cursor there
                    // reads the picked product.
                    p_barcode.moveToPosition(which);
                    add_bar.setText(p_barcode.getString(p_barcode.getColumnIndex("bar_code")));add_bar.selectAll();
                    A_prod_no = p_barcode.getString(p_barcode.getColumnIndex("prod_no"));
                    add_rec();
                }
            });
            Dialog dialog = prod_Builder.create();
            dialog.show();
            TextView text_title = (TextView) dialog.findViewById(R.id.d_title);
            text_title.setText("貨品查詢");
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();  //為獲取螢幕寬、高
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //獲取對話方塊目前的值
            p.height = (int) (d.getHeight() * 0.7);   //高度設置為螢幕的0.7
            p.width = (int) (d.getWidth() * 0.9);    //寬度設置為螢幕的0.9
            dialog.getWindow().setAttributes(p);     //設置生效
        }
    }
    /**
     * Prefix search on the party number: kinds "A" and "2" search the customer table, kinds "1"
     * and "B" the vendor table. Picking an entry fills in the number and name; any other kind
     * shows no dialog.
     */
    public void cust_search(View v) {
        Dialog dialog;
        if (A_Kind.equals("A") || A_Kind.equals("2")) {
            String t_cust_name = e_cust_no.getText().toString().trim() + "%";
            SQLiteDatabase db = pcheper.getReadableDatabase();
            final Cursor c_cust = db.query("cust_" + A_Compno.trim(), null, "rtrim(cust_no) like ?", new String[]{t_cust_name}, null, null, null);
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.dialog_cust_file, c_cust,
                    new String[]{"cust_no","cust_name"}, new int[]{R.id.item_cust_no, R.id.item_cust_name}, 0);
            AlertDialog.Builder customBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.my_dialog_title, null);
            customBuilder.setCustomTitle(view);
            customBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(
                        DialogInterface dialog, int which) {
                    c_cust.moveToPosition(which);
                    e_cust_no.setText(c_cust.getString(c_cust.getColumnIndex("cust_no")));
                    e_cust_name.setText(c_cust.getString(c_cust.getColumnIndex("cust_name")));
                    e_cust_no.selectAll();
                }
            });
            dialog = customBuilder.create();
            dialog.show();TextView text_title=(TextView)dialog.findViewById(R.id.d_title);
            text_title.setText("客戶查詢");
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();  //為獲取螢幕寬、高
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //獲取對話方塊目前的值
            p.height = (int) (d.getHeight() * 0.7);   //高度設置為螢幕的0.7
            p.width = (int) (d.getWidth() * 0.9);    //寬度設置為螢幕的0.9
            dialog.getWindow().setAttributes(p);     //設置生效
        }
        if (A_Kind.equals("B") || A_Kind.equals("1")) {
            String t_cust_name = e_cust_no.getText().toString().trim() + "%";
            SQLiteDatabase db = pcheper.getReadableDatabase();
            final Cursor c_cust = db.query("vend_" + A_Compno.trim(), null, "rtrim(vend_no) like ?", new String[]{t_cust_name}, null, null, null);
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.dialog_cust_file, c_cust,
                    new String[]{"vend_no","vend_name"}, new int[]{R.id.item_cust_no, R.id.item_cust_name}, 0);
            AlertDialog.Builder customBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.my_dialog_title, null);
            customBuilder.setCustomTitle(view);
            customBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(
                        DialogInterface dialog, int which) {
                    c_cust.moveToPosition(which);
                    e_cust_no.setText(c_cust.getString(c_cust.getColumnIndex("vend_no")));
                    e_cust_name.setText(c_cust.getString(c_cust.getColumnIndex("vend_name")));
                    e_cust_no.selectAll();
                }
            });
            dialog = customBuilder.create();
            dialog.show();
            TextView text_title = (TextView) dialog.findViewById(R.id.d_title);
            text_title.setText("廠商查詢");
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();  //為獲取螢幕寬、高
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //獲取對話方塊目前的值
            p.height = (int) (d.getHeight() * 0.7);   //高度設置為螢幕的0.7
            p.width = (int) (d.getWidth() * 0.9);    //寬度設置為螢幕的0.9
            dialog.getWindow().setAttributes(p);     //設置生效
        }
    }
    public void del_rec(View v) {
    }
    public void check_cust_no(View v) {
        fun_check_cust_no();
    }
    /**
     * Looks up the exact party number in the customer or vendor table for the order kind. When
     * found it sets ck_cust to "Y" and refills number and name from the table. When not found it
     * sets "N", refocuses the field and shows a not-found message. For any other kind ck_cust
     * keeps its previous value.
     */
    public void fun_check_cust_no(){
        e_cust_no.setFocusableInTouchMode(true);
        e_cust_no.requestFocus();
        Cursor c_cust;
        if (A_Kind.equals("A") || A_Kind.equals("2")) {
            String t_cust_name = e_cust_no.getText().toString().trim();
            // Single quotes in the input are doubled so the value stays inside the SQL string
            // literal.
            c_cust = pcheper.doSQL("select * from cust_" + A_Compno.trim() + " where rtrim(cust_no)='" + t_cust_name.trim().replace("'", "''") + "'  ");
            int rows_num = c_cust.getCount();
            if (rows_num != 0) {
                c_cust.moveToFirst();
                e_cust_no.setText(c_cust.getString(c_cust.getColumnIndex("cust_no")));
                e_cust_name.setText(c_cust.getString(c_cust.getColumnIndex("cust_name")));
                ck_cust = "Y";
            } else {
                ck_cust = "N";
                e_cust_no.setFocusableInTouchMode(true);
                e_cust_no.requestFocus();
                msg.show(this, "查無" + t_cv_name + "編號");
            }
            c_cust.close();
        }
        if (A_Kind.equals("B") || A_Kind.equals("1")) {
            String t_cust_name = e_cust_no.getText().toString().trim();
            c_cust = pcheper.doSQL("select * from vend_" + A_Compno.trim() + " where rtrim(vend_no)='" + t_cust_name.trim().replace("'", "''") + "'  ");
            int rows_num = c_cust.getCount();
            if (rows_num != 0) {
                ck_cust = "Y";
                c_cust.moveToFirst();
                e_cust_no.setText(c_cust.getString(c_cust.getColumnIndex("vend_no")));
                e_cust_name.setText(c_cust.getString(c_cust.getColumnIndex("vend_name")));
            } else {
                ck_cust = "N";
                e_cust_no.setFocusableInTouchMode(true);
                e_cust_no.requestFocus();
                msg.show(this, "查無" + t_cv_name + "編號");
            }
            c_cust.close();
        }
    }
    /**
     * Handler for adding the typed barcode. It validates the party and the date, then chooses
     * between the picker and a direct add; empty input does nothing.
     */
    public void barcode_add_data(View v) {
        fun_check_cust_no();
        if (ck_cust.equals("Y")) {
            if (e_cust_no.getText().toString().trim().equals("") || dateText.getText().toString().trim().equals("")) {
                msg.show(this, t_cv_name + "、日期不能空白");
            } else {
                String new_rec = add_bar.getText().toString().trim();
                A_prod_no = "";
                if (!"".equals(new_rec)) {
                    Cursor check_prod = pcheper.doSQL("select * from prod_d_" + A_Compno.trim() + " where rtrim(bar_code)='" + new_rec.trim().replace("'", "''") + "'  ");
                    // More than one product with this barcode opens the picker so the user can
                    // choose. One or zero matches go straight to add_rec, which shows the
                    // not-found message for zero. A_prod_no was cleared above so an earlier choice
                    // cannot narrow this search.
                    if (check_prod.getCount() > 1) {
                        check_prod.moveToFirst();
                        Intent intent = new Intent(getApplicationContext(), Barode_Dialog.class);
                        Bundle bag = new Bundle();
                        bag.putString("t_Compno", A_Compno.trim());
                        bag.putString("t_barcode", add_bar.getText().toString().trim());
                        intent.putExtras(bag);
                        startActivityForResult(intent, 0);
                        check_prod.close();
                    } else {
                        check_prod.close();
                        add_rec();
                    }
                }
            }
        }
    }
    /**
     * Adds one unit of the product whose barcode is in add_bar to the current order. For return
     * kinds "2" and "B" it instead raises the quantity of an identical existing line. It creates
     * the order number when needed, then refreshes with in_edit set so the editor opens. Empty
     * input does nothing.
     */
    public void add_rec(){
        String new_rec = add_bar.getText().toString().trim();
        add_bar.setFocusableInTouchMode(true);
        add_bar.requestFocus();
        if(!"".equals(new_rec)){
            ContentValues values=new ContentValues();
            String prod_name,prod_no,is_end;
            float price= 0,price2;
            String s_pord="";
            // A product number chosen in a picker narrows the match to that product; otherwise the
            // first product in prod_no order is used.
            if(!A_prod_no.equals("")){s_pord=" and rtrim(prod_no)='"+A_prod_no.replace("'", "''")+"'  ";}
            // CR LF pairs are removed from stored barcodes before the comparison, so codes saved
            // with a trailing line break still match.
            Cursor c1 = pcheper.doSQL("select * from prod_d_" + A_Compno.trim() + " where  rtrim(replace(bar_code,  char(13) || char(10) ,''))='" + new_rec.trim().replace("'", "''") + "'  "+s_pord+" order by prod_no ");
            int rows_num = c1.getCount();
            String t_cust_no=e_cust_no.getText().toString(),t_cust_name="";
            A_cust_no=e_cust_no.getText().toString();
            if(rows_num!=0){
                c1.moveToFirst();
                prod_name = c1.getString(c1.getColumnIndex("prod_name2"));
                prod_no = c1.getString(c1.getColumnIndex("prod_no"));
                is_end = c1.getString(c1.getColumnIndex("is_end"));
                c1.getString(c1.getColumnIndex("_id"));
                price2=c1.getFloat(c1.getColumnIndex("price"));
                A_prod_no=prod_no;
                // Discontinued products (is_end "Y") are refused for sales and purchases but still
                // accepted for the two return kinds; the barcode field is cleared so the user can
                // scan again.
                if(is_end.toString().trim().equals("Y") && (A_Kind.equals("A") || A_Kind.equals("1")) ){
                    View item = LayoutInflater.from(ActivitySales.this) .inflate(R.layout.dialog_one_style, null);
                    final AlertDialog.Builder show_alert = new AlertDialog.Builder(ActivitySales.this, R.style.updialog);
                    show_alert.setView(item);
                    show_alert.setCancelable(false);
                    final AlertDialog alertDialog = show_alert.create();
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialog) {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(35);
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FFFFFF"));
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(2);
                        }
                    });
                    alertDialog.show();
                    Button d_ok = (Button) alertDialog.findViewById(R.id.d_ok);
                    d_ok.setText("確定");
                    d_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                    TextView text_title = (TextView) alertDialog.findViewById(R.id.d_title);
                    text_title.setText("產品狀態");
                    TextView show_text = (TextView) alertDialog.findViewById(R.id.d_message);
                    show_text.setText("此產品已停止銷售請重輸");
                    add_bar.setText("");
                }else {
                    // Sales and sales returns both look up price history under kind "A", and
                    // purchases and purchase returns under "1". A return therefore gets the last
                    // price used with that party; with no history the price stays 0.
                    String tt_kind = A_Kind.trim();
                    if (A_Kind.equals("A") || A_Kind.equals("2")) tt_kind = "A";
                    if (A_Kind.equals("B") || A_Kind.equals("1")) tt_kind = "1";
                    Cursor c2 = pcheper.getReadableDatabase().query("old_inout_" + A_Compno.trim(), new String[]{"price"}, "rtrim(prod_no)=? and rtrim(kind)=? and rtrim(cust_no)=?", new String[]{prod_no.trim(), tt_kind, t_cust_no.trim()}, null, null, null);
                    if (c2.getCount() != 0) {
                        c2.moveToFirst();
                        price = c2.getFloat(c2.getColumnIndex("price"));
                    }
                    c2.close();
                    if (A_Kind.equals("A") || A_Kind.equals("2")) {
                        // The party name stored in the row comes from the master table, not from
                        // the name field on screen.
                        Cursor c3 = pcheper.getReadableDatabase().query("cust_" + A_Compno.trim(), new String[]{"cust_name"}, "rtrim(cust_no)=? ", new String[]{t_cust_no.trim()}, null, null, null);
                        if (c3.getCount() != 0) {
                            c3.moveToFirst();
                            t_cust_name = c3.getString(c3.getColumnIndex("cust_name"));
                        }
                        c3.close();
                    }
                    if (A_Kind.equals("B") || A_Kind.equals("1")) {
                        Cursor c3 = pcheper.getReadableDatabase().query("vend_" + A_Compno.trim(), new String[]{"vend_name"}, "rtrim(vend_no)=? ", new String[]{t_cust_no.trim()}, null, null, null);
                        if (c3.getCount() != 0) {
                            c3.moveToFirst();    //要求讀取第一筆
                            t_cust_name = c3.getString(c3.getColumnIndex("vend_name"));
                        }
                        c3.close();
                    }

                    // For a new order the next sequence is one more than the highest four-digit
                    // suffix among rows with the chosen date. For example, if "202403150007" is
                    // the highest for 2024-03-15, the result is 8.
                    if (A_order_no.equals("")) {
                        Cursor c_rec = helper.getReadableDatabase().query(DATABASE_TABLE,
                                new String[]{"(cast( substr(max(order_no),9,4)  as integer)+1) as max_no"},
                                "rtrim(order_date)=? ", new String[]{dateText.getText().toString().trim()}, null, null, null);
                        // The aggregate always returns one row. With no orders that day max_no is
                        // NULL, getInt reads 0, and the next check turns it into 1.
                        if (c_rec.getCount() != 0) {
                            c_rec.moveToFirst();
                            A_Recno = c_rec.getInt(c_rec.getColumnIndex("max_no"));
                        }
                        c_rec.close();
                    }
                    if (A_Recno.equals(0)) A_Recno = 1;
                    // A new order number is the date as yyyyMMdd followed by the sequence padded
                    // to four digits; for example, "20240315" and 8 give "202403150008". An
                    // existing order keeps its number.
                    if(edit_kind.equals(0)){
                        date_set();
                        order_no = s_date + String.format("%04d", A_Recno);
                    }else{
                        order_no = A_order_no;
                    }

                    // The new number, party and kind become the order key, so later show_data_fun
                    // and go1 calls read back the rows just written.
                    A_order_no=order_no;
                    A_cust_no=t_cust_no;
                    A_Kind=t_kind;
                    // Incremented for every accepted barcode, even when the line is merged below
                    // instead of inserted.
                    s_no++;
                    is_new="Y";rep_Recno=0;
                    // Only return kinds merge repeated scans into one line. The row with the same
                    // barcode (and product, if one was chosen) gets qty plus one at its stored
                    // price and memo, and a true result from helper.update switches is_new to "N".
                    // Sales and purchases always insert a new row.
                    if(A_Kind.equals("2") ||     A_Kind.equals("B") ){
                        SQLiteDatabase db1=helper.getReadableDatabase();
                        Cursor c_rec = db1.query(DATABASE_TABLE, null,
                                "rtrim(compno)=? and rtrim(order_no)=? and rtrim(kind)=? and rtrim(cust_no)=? and rtrim(barcode)=?",
                                new String[]{A_Compno.trim(),order_no.trim(),A_Kind, t_cust_no.trim(),new_rec.trim()}, null, null, null);
                        if(!A_prod_no.equals("")){
                            c_rec.close();
                            c_rec = db1.query(DATABASE_TABLE, null, "rtrim(compno)=? and rtrim(order_no)=? and rtrim(kind)=? and rtrim(cust_no)=? and rtrim(barcode)=? and rtrim(prod_no)=? ",
                                    new String[]{A_Compno.trim(),order_no.trim(),A_Kind, t_cust_no.trim(),new_rec.trim(), A_prod_no.trim()}, null, null, null);
                        }
                        if(c_rec.getCount()!=0) {
                            c_rec.moveToFirst();
                            Integer id1 = c_rec.getInt(c_rec.getColumnIndex("_id"));
                            int u_qty = c_rec.getInt(c_rec.getColumnIndex("qty")) + 1;
                            float u_price = c_rec.getFloat(c_rec.getColumnIndex("price"));
                            String u_memo = c_rec.getString(c_rec.getColumnIndex("p_memo"));
                            if (helper.update(Integer.toString(id1), new_rec, order_no, t_cust_no, A_Kind, u_qty, u_price,u_memo) ){
                                is_new="N";is_up_data="Y";
                                msg.show(this, "俢改成功");
                            }
                        }
                        c_rec.close();
                    }
                    // New lines start at qty 1 with amount equal to price, in tab 1 (kind_1 "1")
                    // with stock "0". They carry the product's list price price2 alongside the
                    // price from history.
                    if(is_new.equals("Y")){
                        values.put("compno", A_Compno);
                        values.put("s_no", s_no);
                        values.put("order_no", order_no);
                        values.put("barcode", new_rec);
                        values.put("order_date", dateText.getText().toString());
                        values.put("prod_no", prod_no);
                        values.put("prod_name", prod_name);
                        values.put("qty",1);
                        values.put("price", price);
                        values.put("amount", 1*price);
                        values.put("cust_no", t_cust_no);
                        values.put("cust_name", t_cust_name);
                        values.put("stock_no", "0");
                        values.put("is_tax",A_tax_kind);
                        values.put("sales_no", A_Sales_no);
                        values.put("kind", t_kind);
                        values.put("kind_1", "1");
                        values.put("price2", price2);
                        helper.getWritableDatabase().insert(DATABASE_TABLE, null, values);
                        msg.show(this, "新增成功");
                        add_bar.setText("");
                    }
                    // Must be set before the refresh so show_data_fun opens the editor for the
                    // affected row. A new row went to tab 1, so tab 1 is shown and its last row is
                    // the one just added.
                    in_edit="Y";
                    if(is_new.equals("Y")) tab1_fun(null); else show_data_fun();
                }
            }else{
                // Unknown barcode: nothing is written, and in_edit stays off so no editor opens.
                msg.show(this, "查無貨品條碼");
                in_edit="N";
            }
            c1.close();
        }
    }
    /**
     * Turns the date text "yyyy-MM-dd" into s_date "yyyyMMdd" by fixed character positions; for
     * example, "2024-03-15" gives "20240315". Text shorter than ten characters throws
     * StringIndexOutOfBoundsException.
     */
    public void date_set(){
        String dd_ymd=dateText.getText().toString();
        String dd_y=dd_ymd.substring(0,4);String dd_m=dd_ymd.substring(5,7);String dd_d=dd_ymd.substring(8,10);
        s_date=dd_y+dd_m+dd_d;
    }
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "ActivitySales Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.example.ctl.n287_stock_app/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }
    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "ActivitySales Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.example.ctl.n287_stock_app/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
    /**
     * Upload button. It needs a saved server address and at least one row for the order key, and
     * otherwise names whichever is missing. A dialog then sets t_kind_1 and t_kind_2 from radio
     * buttons and starts UP_FileAsync.
     */
    public void go1(View v){
        SQLiteDatabase all_db=helper.getReadableDatabase();
        Cursor all_c=all_db.query(DATABASE_TABLE,
                null,
                "rtrim(compno)=? and rtrim(order_no)=? and rtrim(kind)=? and rtrim(cust_no)=?   ",
                new String[]{A_Compno.trim(),A_order_no.trim(),A_Kind,A_cust_no.trim()},
                null, null, null, null);
        Integer all_rec=all_c.getCount();
        all_c.close();
        if(A_up_aspx.trim().equals("") || all_rec.equals(0)) {
            if(A_up_aspx.trim().equals("")){ msg.show(this,"請先至「下載設定」");}
            if(all_rec.equals(0)){msg.show(this,"請先輸入資料");}
        }else{
            final View item = LayoutInflater.from(ActivitySales.this) .inflate(R.layout.dialog_up_1, null);
            final AlertDialog.Builder show_alert = new AlertDialog.Builder(ActivitySales.this, R.style.updialog);
            show_alert.setView(item);
            show_alert.setCancelable(false);
            final AlertDialog alertDialog = show_alert.create();
            alertDialog.show();
            Button d_ok =(Button)alertDialog.findViewById(R.id.d_ok);
            RadioButton rad1=(RadioButton)item.findViewById(R.id.rad1);
            RadioButton rad2=(RadioButton)item.findViewById(R.id.rad2);
            RadioButton rad3=(RadioButton)item.findViewById(R.id.rad3);
            RadioButton rad4=(RadioButton)item.findViewById(R.id.rad4);
            // For return and purchase kinds, only the first button of each pair stays visible,
            // relabelled with the kind name, so only value "1" can be chosen.
            if(A_Kind.equals("2")) {rad1.setText("銷退");rad3.setText("銷退");rad2.setVisibility(View.INVISIBLE);rad4.setVisibility(View.INVISIBLE);}
            if(A_Kind.equals("1")) {rad1.setText("進");rad3.setText("進");rad2.setVisibility(View.INVISIBLE);rad4.setVisibility(View.INVISIBLE);}
            if(A_Kind.equals("B")) {rad1.setText("進退");rad3.setText("進退");rad2.setVisibility(View.INVISIBLE);rad4.setVisibility(View.INVISIBLE);}
            d_ok.setText("確定");
            d_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values change only for checked buttons; with none checked, the previous
                    // choice (initially "1") is sent.
                    if(rad1.isChecked()) t_kind_1="1";
                    if(rad2.isChecked()) t_kind_1="2";
                    if(rad3.isChecked()) t_kind_2="1";
                    if(rad4.isChecked()) t_kind_2="2";
                    // A new task is created on each confirm, because an AsyncTask instance can
                    // execute only once.
                    UP_FileAsync go = new UP_FileAsync();
                    go.execute("");
                    alertDialog.dismiss();
                }
            });
            Button d_cancel =(Button)alertDialog.findViewById(R.id.d_cancel);
            d_cancel.setText("取消");
            d_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            TextView text_title = (TextView)alertDialog.findViewById(R.id.d_title );
            text_title.setText("上傳設定");
        }
    }
    /**
     * Builds the upload body. The header object comes from the first row of the order (company,
     * number as r_stock_no, kind, date, party, sales person, tax code) plus the dialog's kind_1
     * and kind_2. The prod_datas array holds product, qty, price, stock, the row's kind_1 as
     * kind_3, and memo for every row. With no rows it returns "{}".
     */
    private String json_parse() throws Exception {
        JSONObject json_obj = new JSONObject();
        JSONArray json_arr = new JSONArray();
        SQLiteDatabase UP_db=helper.getReadableDatabase();
        Cursor UP_c=UP_db.query(DATABASE_TABLE,
                null,
                "rtrim(compno)=? and rtrim(order_no)=? and rtrim(cust_no)=? and rtrim(kind)=?  ",
                new String[]{A_Compno.trim(),A_order_no.trim(),A_cust_no.trim(),A_Kind},
                null, null, null, null);
        int row_n1 =UP_c.getCount();
        if(row_n1!=0){
            UP_c.moveToFirst();
            json_obj.put("compno", UP_c.getString(UP_c.getColumnIndex("compno")));
            json_obj.put("r_stock_no", UP_c.getString(UP_c.getColumnIndex("order_no")));
            json_obj.put("r_stock_kind", UP_c.getString(UP_c.getColumnIndex("kind")));
            json_obj.put("r_stock_date",UP_c.getString(UP_c.getColumnIndex("order_date")));
            json_obj.put("cust_no", UP_c.getString(UP_c.getColumnIndex("cust_no")));
            json_obj.put("sales_no", UP_c.getString(UP_c.getColumnIndex("sales_no")));
            json_obj.put("is_tax",UP_c.getString(UP_c.getColumnIndex("is_tax")));
            json_obj.put("kind_1",t_kind_1);
            json_obj.put("kind_2",t_kind_2);
            UP_c.moveToFirst();
            while (!UP_c.isAfterLast()) {
                JSONObject json_obj_arr = new JSONObject();
                json_obj_arr.put("prod_no", UP_c.getString(UP_c.getColumnIndex("prod_no")));
                json_obj_arr.put("qty", UP_c.getFloat(UP_c.getColumnIndex("qty")));
                json_obj_arr.put("price", UP_c.getFloat(UP_c.getColumnIndex("price")));
                json_obj_arr.put("stock_no", UP_c.getString(UP_c.getColumnIndex("stock_no")));
                json_obj_arr.put("kind_3", UP_c.getString(UP_c.getColumnIndex("kind_1")));
                json_obj_arr.put("smemo", UP_c.getString(UP_c.getColumnIndex("p_memo")));
                json_arr.put(json_obj_arr);
                UP_c.moveToNext();
            }
            json_obj.put("prod_datas", json_arr);
        }
        UP_c.close();
        return json_obj.toString();
    }
    /**
     * Posts the order to A_up_aspx off the UI thread while managed progress dialog 2 is shown,
     * then reports the reply in a dialog. Confirming after a success marks the order uploaded and
     * ends the activity.
     */
    public class UP_FileAsync extends AsyncTask<String, String, String> {
        private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36";
        private String tfile;
        @Override
        public void onPreExecute() { // 尚未執行doBackground哪一行以前,會先執行這裡。
            super.onPreExecute();
            // showDialog(2) makes onCreateDialog build mProgressDialog, which onProgressUpdate
            // then updates.
            showDialog(2);
        }
        @Override
        public String doInBackground(String... params) {
            HttpURLConnection connection = null;     //檔案URL連結
            String json_data = null;   //要上傳到網站的資料
            StringBuilder sb = null;
            OutputStream outputStream = null;
            BufferedReader reader = null;
            try {
                // Progress steps 0 to 80 mark the stages: URL parsed, connection configured, body
                // built, body sent.
                publishProgress("0");
                URL url = new URL(A_up_aspx.trim());
                publishProgress("20");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(180*1000);    //如果超過三分鐘都沒讀到,而放棄
                connection.setConnectTimeout(180*1000);  //如果連線超過三分鐘放棄
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.addRequestProperty("User-Agent", USER_AGENT);
                connection.setInstanceFollowRedirects(true);
                publishProgress("40");
                // The body is the form-style field "order_data=" followed by the raw JSON text,
                // encoded by getBytes() with the platform default charset.
                json_data = "order_data=" + json_parse();
                publishProgress("60");
                outputStream = connection.getOutputStream();
                outputStream.write(json_data.getBytes());
                outputStream.flush();outputStream.close();
                publishProgress("80");
                t_json=json_data;
                int responseCode = connection.getResponseCode();
                // Only HTTP 200 is read. Any other code shows a short toast on the UI thread and
                // leads to a null result.
                if (responseCode == 200) {
                    reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));
                    sb = new StringBuilder();
                    String line = null;
                    // Each line is checked for the success text, the failure text or NULL, and the
                    // first match sets up_ok and stops reading. A line with none of these leaves
                    // up_ok at "NULL".
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                        if(line.indexOf("資料新增成功") != -1){up_ok="Y";break;}
                        if(line.indexOf("資料新增失敗") != -1){up_ok="N";break;}
                        if(line.indexOf("NULL") != -1){up_ok="NULL";break;}
                        up_ok="NULL";
                        t_json=sb.toString();
                    }
                    return sb.toString();
                } else {
                    runOnUiThread(new Runnable() {  // this thread has no looper
                        public void run() { Toast.makeText(getApplicationContext(), "Errorx", Toast.LENGTH_SHORT).show(); }
                    });
                    publishProgress("100");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(String... values) {
            // Progress values arrive as strings such as "40" and are parsed into the bar's 0 to
            // 100 range.
            mProgressDialog.setProgress(Integer.parseInt(values[0]));
        }
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is closed before the result dialog opens.
            dismissDialog(2);
            if (!"".equals(result) || result != null) {
                String t_str="網路可能發生問題";
                final View item = LayoutInflater.from(ActivitySales.this) .inflate(R.layout.dialog_one_style, null);
                final AlertDialog.Builder show_alert = new AlertDialog.Builder(ActivitySales.this, R.style.updialog);
                show_alert.setView(item);
                show_alert.setCancelable(false);
                final AlertDialog alertDialog = show_alert.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(35);
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FFFFFF"));
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(2);
                    } });
                alertDialog.show();
                Button d_ok =(Button)alertDialog.findViewById(R.id.d_ok);
                d_ok.setText("確定");
                d_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a success reply marks every row of the order as uploaded. It then
                        // returns the intent with del_OK "refsh" and RESULT_OK so the caller can
                        // reload, and finishes.
                        if(up_ok.trim().equals("Y") ){
                            db.execSQL("Update " + DATABASE_TABLE + " set is_up = ? where rtrim(compno)=? and order_no=? and cust_no=? and kind=? ",
                                    new Object[]{up_ok.trim(), A_Compno.trim(), A_order_no.trim(), A_cust_no, A_Kind});
                            Intent intent = getIntent();
                            Bundle bundle = intent.getExtras();
                            bundle.putString("del_OK","refsh");
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        alertDialog.dismiss();

                    }
                });
                // up_ok selects the message: upload succeeded, duplicate upload, or possible
                // network problem.
                if(up_ok.equals("Y"))  t_str="資料上傳成功";
                if(up_ok.equals("N"))  t_str="資料上傳重覆";
                if(up_ok.equals("NULL"))  t_str="網路可能發生問題";
                TextView text_title = (TextView)alertDialog.findViewById(R.id.d_title );
                text_title.setText("資料上傳");
                TextView  show_text = (TextView)alertDialog.findViewById(R.id.d_message);
                show_text.setText(" 『" + t_str + "』");

            }
        }
    }
    /**
     * Shows managed dialog 0 and syncs it to the last picked date, because the framework creates
     * it only once and reuses it afterwards.
     */
    public void bk_date(View v) {
        showDialog(0);
        datePickerDialog.updateDate(mYear, mMonth, mDay);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                datePickerDialog = new DatePickerDialog(this,
                        android.R.style.Theme_Light_Panel,

                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                mYear = year;
                                mMonth = monthOfYear;
                                mDay = dayOfMonth;
                                dateText.setText(setDateFormat(mYear, mMonth, mDay));
                            }
                        }, mYear, mMonth, mDay);
                return datePickerDialog;
            case 2:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Uploading.......");
                mProgressDialog.setMessage("Uploading.......");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The progress dialog cannot be cancelled by the user; it stays until
                // dismissDialog(2) runs in onPostExecute.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
        }
        return null;
    }
    /**
     * Formats a date as "yyyy-MM-dd", adding one to the zero-based Calendar month. It also stores
     * "yyyyMMdd" in s_date and shows mYear minus 1911 in show_yy. For example, mYear 2024 with
     * (2024, 2, 5) returns "2024-03-05", sets s_date to "20240305" and shows "(113年)".
     */
    private String setDateFormat(int year, int monthOfYear, int dayOfMonth) {
        show_yy.setText("("+ Integer.toString(mYear-1911)+"年)");
        s_date=String.valueOf(year)+String.format("%02d",(monthOfYear+1))+ String.format("%02d",dayOfMonth);
        return String.valueOf(year) + "-" + String.format("%02d",(monthOfYear + 1)) + "-" +String.format("%02d",dayOfMonth);
    }
    @Override
    protected void onDestroy() {
        helper.close();
        pcheper.close();
        super.onDestroy();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean f = true;
        if (getCurrentFocus()!=null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            f = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        } else {
            f = super.onTouchEvent(event);
        }
        return f;
    }
    /**
     * Cursor adapter that adds a toggle button to each row. Pressing it asks to move the row to
     * the other tab by flipping kind_1 through helper.update_kind_1. The toggle's checked state
     * comes from the selection list of row ids.
     */
    public class my_list_check extends SimpleCursorAdapter {
        private LayoutInflater myInflater;
        private ArrayList < Integer > selection = new ArrayList < > ();
        private int mCheckBoxId = 0;
        private String mIdColumn;
        public my_list_check(Context context, int layout, Cursor c, String[] from, int[] to, int checkBoxId, String idColumn) {
            super(context, layout, c, from, to);
            mCheckBoxId = checkBoxId;
            mIdColumn = idColumn;
            myInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return super.getCount();
        }
        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }
        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final ToggleButton checkbox = (ToggleButton) view.findViewById(mCheckBoxId);
            // On an uploaded order the toggles are disabled, so rows cannot move between tabs.
            if(t_is_up.equals("Y")) {checkbox.setEnabled(false);}
            checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Cursor cursor = getCursor();
                    // position is captured in getView, so the click reads the row the view was
                    // drawn for.
                    cursor.moveToPosition(position);
                    A_barcode = cursor.getString(cursor.getColumnIndex("barcode"));
                    A_id = cursor.getInt(cursor.getColumnIndex("_id"));
                    final View item = LayoutInflater.from(ActivitySales.this) .inflate(R.layout.dialog_two_style, null);
                    final AlertDialog.Builder show_alert = new AlertDialog.Builder(ActivitySales.this, R.style.updialog);
                    show_alert.setCancelable(false);
                    show_alert.setView(item);
                    final AlertDialog alertDialog = show_alert.create();
                    alertDialog.show();
                    Button d_ok =(Button)alertDialog.findViewById(R.id.d_ok);
                    d_ok.setText("確定");
                    d_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The target tab is the opposite of the shown one: "1" becomes "2" and
                            // "2" becomes "1". The list reloads afterwards, so the moved row
                            // leaves this tab.
                            if(t_kind1.equals("1")){t_kind11="2";}
                            if(t_kind1.equals("2")){t_kind11="1";}
                            if(helper.update_kind_1(Integer.toString(A_id),A_barcode.toString(),A_Kind.toString(),t_kind11.trim())) msg.show(ActivitySales.this, "修改成功");
                            else  msg.show(ActivitySales.this, "修改失敗");
                            alertDialog.dismiss();
                            show_data_fun();
                        }
                    });
                    Button d_cancel =(Button)alertDialog.findViewById(R.id.d_cancel);
                    d_cancel.setText("取消");
                    d_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancel redraws the list so the toggle returns to the state derived
                            // from selection, undoing the click's visual change.
                            adapter.notifyDataSetChanged();
                            alertDialog.dismiss();
                        }
                    });
                    TextView text_title = (TextView)alertDialog.findViewById(R.id.d_title );
                    text_title.setText("訂單轉換");
                    String t_str="";
                    // The message names the conversion offered from the current tab.
                    if (t_kind1.equals("1")) {
                        t_str="現金";
                    }
                    if (t_kind1.equals("2")) {
                        t_str="一般";
                    }
                    TextView  show_text = (TextView)alertDialog.findViewById(R.id.d_message);
                    show_text.setText("是否轉換為 \n 『"+t_str+"』");

                }
            });
            // The checked state is set again on every bind because row views are recycled; a row
            // is checked only when its id column value is in selection.
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);
            int rowId = cursor.getInt(cursor.getColumnIndexOrThrow(mIdColumn));
            if (selection.indexOf(rowId) != -1) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }
            return view;
        }
        /**
         * Returns the adapter's own list of selected row ids; changes to it affect which toggles
         * draw as checked.
         */
        ArrayList<Integer> getSelectedItems() {
            return selection;
        }
    }
    /**
     * Same POST and reply handling as UP_FileAsync, but without the progress dialog or progress
     * steps.
     */
    public class Task extends AsyncTask<Void, Void, String> {
        private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36";
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        public String doInBackground(Void... arg0) {
            HttpURLConnection connection = null;     //檔案URL連結
            String json_data = null;   //要上傳到網站的資料
            StringBuilder sb = null;
            OutputStream outputStream = null;
            BufferedReader reader = null;
            try {
                // The URL comes from the saved server address, as in UP_FileAsync, so an empty
                // address fails here and ends in the catch block.
                URL url = new URL(A_up_aspx.trim());
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(180*1000);    //如果超過三分鐘都沒讀到,而放棄
                connection.setConnectTimeout(180*1000);  //如果連線超過三分鐘放棄
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.addRequestProperty("User-Agent", USER_AGENT);
                connection.setInstanceFollowRedirects(true);
                json_data = "order_data=" + json_parse();
                outputStream = connection.getOutputStream();
                outputStream.write(json_data.getBytes());
                outputStream.flush();outputStream.close();
                t_json=json_data;
                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));
                    sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                        if(line.indexOf("資料新增成功") != -1){up_ok="Y";break;}
                        if(line.indexOf("資料新增失敗") != -1){up_ok="N";break;}
                        if(line.indexOf("NULL") != -1){up_ok="NULL";break;}
                        up_ok="NULL";
                        t_json=sb.toString();
                    }
                    return sb.toString();
                } else {
                    runOnUiThread(new Runnable() {  // this thread has no looper
                        public void run() { Toast.makeText(getApplicationContext(), "Errorx", Toast.LENGTH_SHORT).show(); }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
        protected void onProgressUpdate(String... progress) {
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!"".equals(result) || result != null) {
                String t_str="網路可能發生問題";
                final View item = LayoutInflater.from(ActivitySales.this) .inflate(R.layout.dialog_one_style, null);
                final AlertDialog.Builder show_alert = new AlertDialog.Builder(ActivitySales.this, R.style.updialog);
                show_alert.setView(item);
                show_alert.setCancelable(false);
                final AlertDialog alertDialog = show_alert.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(35);
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FFFFFF"));
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(2);
                    } });
                alertDialog.show();
                Button d_ok =(Button)alertDialog.findViewById(R.id.d_ok);
                d_ok.setText("確定");
                d_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same success handling as in UP_FileAsync, except that cust_no is matched
                        // with rtrim here.
                        if(up_ok.trim().equals("Y") ){
                            db.execSQL("Update " + DATABASE_TABLE + " set is_up = ? where rtrim(compno)=? and order_no=? and rtrim(cust_no)=? and kind=? ",
                                    new Object[]{up_ok.trim(), A_Compno.trim(), A_order_no.trim(), A_cust_no, A_Kind});
                            Intent intent = getIntent();
                            Bundle bundle = intent.getExtras();
                            bundle.putString("del_OK","refsh");
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        alertDialog.dismiss();

                    }
                });
                if(up_ok.equals("Y"))  t_str="資料上傳成功";
                if(up_ok.equals("N"))  t_str="資料上傳重覆";
                if(up_ok.equals("NULL"))  t_str="網路可能發生問題";
                TextView text_title = (TextView)alertDialog.findViewById(R.id.d_title );
                text_title.setText("資料上傳");
                TextView  show_text = (TextView)alertDialog.findViewById(R.id.d_message);
                show_text.setText(" 『" + t_str + "』");

            }
        }
    }
}
