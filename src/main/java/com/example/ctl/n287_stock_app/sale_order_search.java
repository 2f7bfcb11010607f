/*
 * Lets the user search the app_stock table of zang.db for one company's documents by kind and
 * upload status, list them, open one for editing, or delete one. onCreate reads A_Compno and
 * A_Sales_no from the launching intent and wires two spinners that set A_Kind and A_up. ok_search
 * runs show_data_fun, which queries the table and binds the rows through my_list_check. Tapping a
 * row opens ActivitySales, and a returned del_OK of "refsh" reruns the query. Each row's toggle
 * asks before calling helper.delete_id and requerying, and the adapter's cursor is closed when it
 * is replaced and in onDestroy.
 */
package com.example.ctl.n287_stock_app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class sale_order_search extends AppCompatActivity {


    private DBConn helper;
    private pc_n287_db pcheper;
    /**
     * A_Compno and A_Sales_no come from the launching intent; A_Kind and A_up are set by the
     * spinner listeners and become the kind and upload filters in show_data_fun.
     */
    String A_Compno, A_Sales_no, A_Kind, A_id, A_up;
    ListView list1;
    /**
     * Keys of the row whose toggle was last tapped, read later by the delete confirmation's OK
     * handler.
     */
    String Ae_order_no, Ae_cust_no, Ae_kind;
    my_list_check adapter;
    View tt_view;
    /**
     * Spinner labels; the listeners turn each position into a stored code rather than using the
     * label text.
     */
    String[] edit_kind = {"銷", "銷退"};
    String[] edit_kind1 = {"銷", "銷退", "進", "進退"};
    /**
     * Positions 0, 1 and 2 map to upload filters "", "N" and "Y" in the second spinner's listener.
     */
    String[] s_up_kind = {"不分", "未上傳", "已上傳"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_order_search);

        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor("#3B3B3B"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        MyApplication.getInstance().addActivity(this);

        helper = new DBConn(this, "zang.db");

        Intent intent1 = getIntent();
        A_Compno = intent1.getExtras().getString("A_Compno");
        A_Sales_no = intent1.getExtras().getString("A_Sales_no");

        Spinner edit_s = (Spinner) findViewById(R.id.spinner2);
        ArrayAdapter<String> edit_adr = new ArrayAdapter<String>(this, R.layout.myspinner, edit_kind);
        // Only sales number "8999" (after trimming) gets the four-entry list; anyone else can only
        // pick the first two, so A_Kind can only become "A" or "2".
        if (A_Sales_no.trim().equals("8999"))
            edit_adr = new ArrayAdapter<String>(this, R.layout.myspinner, edit_kind1);
        edit_adr.setDropDownViewResource(R.layout.myspinner);
        edit_s.setAdapter(edit_adr);
        edit_s.setSelection(0);
        edit_s.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Position 0 gives "A", 1 gives "2", 2 gives "1" and 3 gives "B"; these codes are
                // compared with the trimmed kind column in show_data_fun.
                Integer t_pos = position;
                if (t_pos.equals(0)) A_Kind="A";
                if (t_pos.equals(1)) A_Kind="2";
                if (t_pos.equals(2)) A_Kind="1";
                if (t_pos.equals(3)) A_Kind="B";
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        Spinner up_s = (Spinner) findViewById(R.id.spinner3);
        ArrayAdapter<String> up_adr = new ArrayAdapter<String>(this, R.layout.myspinner, s_up_kind);

        up_adr.setDropDownViewResource(R.layout.myspinner);
        up_s.setAdapter(up_adr);
        up_s.setSelection(0);
        up_s.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> arg0, View arg1, int position, long arg3) {

                Integer t_pos = position;
                // The empty string for 不分 becomes the pattern "%" in show_data_fun, so no upload
                // status is excluded.
                if (t_pos.equals(0)) A_up="";
                if (t_pos.equals(1)) A_up="N";
                if (t_pos.equals(2)) A_up="Y";
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


    }

    public void ok_search(View v){
        show_data_fun();
    }


    public void show_data_fun(){
        list1=(ListView)findViewById(R.id.list);
        // The upload filter becomes a LIKE prefix: A_up "N" gives "N%", and "" gives "%", which
        // matches any non-null is_up.
        String t_up_kind=A_up.trim()+"%";

        SQLiteDatabase db = helper.getReadableDatabase();                //開啟資料庫
        // Columns are rtrim-ed so padded stored values still equal the trimmed arguments. The
        // fifth argument is groupBy, so each order_no yields one row, and SQLite takes the other
        // columns from one row of the group.
        final Cursor c = db.query("app_stock", null, "rtrim(compno)=? and rtrim(kind)=?  and rtrim(is_up) like ?",
                new String[]{A_Compno.trim(),A_Kind.trim(),t_up_kind}, "order_no", null, null);

        Integer t_rec=c.getCount();
        // An empty result shows a notice but still falls through, so the empty cursor replaces the
        // previous list.
        if (t_rec.equals(0)) {
            LayoutInflater inflater = LayoutInflater.from(this);
            final View item = inflater.inflate(R.layout.dialog_one_style, null);
            AlertDialog.Builder show_alert =new AlertDialog.Builder(this,R.style.updialog);
            show_alert.setView(item);

            final AlertDialog alertDialog=show_alert.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(35);
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FFFFFF"));
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(2);

                }
            });
            alertDialog.show();

            // The custom layout's views are looked up only after show(), because the dialog builds
            // its content when it is shown.
            Button d_ok=(Button)alertDialog.findViewById(R.id.d_ok);
            d_ok.setText("確定");
            d_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            TextView text_title = (TextView)alertDialog.findViewById(R.id.d_title);
            text_title.setText("資料查詢");
            TextView textView = (TextView) alertDialog.findViewById(R.id.d_message);
            textView.setText("查無資料!!");
        }

        if (adapter != null) adapter.getCursor().close();   // the list being replaced
        // The toggle tb1 is both a bound target and the checkbox id, and is_del is the column used
        // to restore its checked state.
        adapter =new my_list_check(
                this,
                R.layout.sale_order_s_xml,
                c,
                new String[] {"order_no","cust_name","is_up","is_del"},
                new int[] {R.id.item_order,R.id.item_cust_name,R.id.is_up,R.id.tb1},
                R.id.tb1,
                "is_del");

        int count =adapter.getCount();
        list1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list1.setAdapter(adapter);
        // Selecting position count scrolls the list to its end.
        list1.setSelection(count);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItem returns the adapter's cursor moved to the tapped position, so the column
                // reads below come from that row.
                final Cursor cc = (Cursor) list1.getAdapter().getItem(position);

                String s_order=cc.getString(cc.getColumnIndex("order_no"));
                String s_cust_no=cc.getString(cc.getColumnIndex("cust_no"));

                Intent intent=new Intent(getApplicationContext(),ActivitySales.class);
                Bundle bag=new Bundle();
                bag.putString("s_order",s_order);
                bag.putString("s_cust_no",s_cust_no);
                bag.putString("s_kind",A_Kind);
                bag.putString("A_Compno",A_Compno);
                bag.putString("A_Sales_no",A_Sales_no);
                // A_edit "Y" together with the order, customer and kind tells ActivitySales which
                // existing document to open; its result arrives in onActivityResult.
                bag.putString("A_edit","Y");
                intent.putExtras(bag);
                startActivityForResult(intent,0);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with del_OK equal to "refsh" triggers a requery; any other result leaves
        // the list unchanged.
        if(resultCode == RESULT_OK) {
            if (data.getExtras().getString("del_OK").equals("refsh")) {
                show_data_fun();
            }
        }
    }


    static class ViewHolder {
        TextView text1;
        ToggleButton tb1;
    }


    /**
     * Extends SimpleCursorAdapter: columns are bound by the superclass, then each row gets an
     * upload label, a tax label, toggle enabling and a delete handler. The toggle's checked state
     * depends on whether the row's is_del value is in selection.
     */
    public class my_list_check extends SimpleCursorAdapter {


        /**
         * Holds the is_del values whose toggles display as checked; getSelectedItems returns this
         * same list.
         */
        private ArrayList<Integer> selection = new ArrayList<Integer>();
        private int mCheckBoxId = 0;
        private String mIdColumn;
        private LayoutInflater myInflater;

        public my_list_check(Context context, int layout, Cursor c,
                               String[] from, int[] to,int checkBoxId, String idColumn) {

            super(context,layout, c, from, to);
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

            // Let SimpleCursorAdapter inflate the View...
            View view = super.getView(position, convertView, parent);
            // Keeps the most recently built row view in the activity.
            tt_view=view;

            // After super.getView the adapter's cursor sits on this row, so the reads below
            // describe it.
            Cursor cursor = getCursor();
            final ToggleButton checkbox = (ToggleButton) view.findViewById(mCheckBoxId);
            TextView t_tax=(TextView)view.findViewById(R.id.textView22);
            TextView is_up=(TextView)view.findViewById(R.id.is_up);

            String tt_tax=cursor.getString(cursor.getColumnIndex("is_tax"));
            String  t_is_up=cursor.getString(cursor.getColumnIndex("is_up"));

            // Uploaded rows ("Y") show 完成 with a disabled toggle, so only documents not yet
            // uploaded can be deleted from this list.
            if (t_is_up.trim().equals("Y")) {
                is_up.setText("完成");
                checkbox.setEnabled(false);
            }else{
                is_up.setText("未上傳");
                checkbox.setEnabled(true);
            }

            // Tax codes 1 to 4 get labels; any other code leaves textView22 showing whatever a
            // recycled row last held, since the adapter does not bind it.
            if (tt_tax.trim().equals("1")) t_tax.setText("應稅");
            if (tt_tax.trim().equals("2")) t_tax.setText("零稅");
            if (tt_tax.trim().equals("3")) t_tax.setText("免稅");
            if (tt_tax.trim().equals("4")) t_tax.setText("含稅");

            checkbox.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Cursor cursor = getCursor();
                    // The listener captures position and moves the cursor back to it, because
                    // later binding may have left the cursor on another row.
                    cursor.moveToPosition(position);
                    Ae_order_no=cursor.getString(cursor.getColumnIndex("order_no"));
                    Ae_cust_no=cursor.getString(cursor.getColumnIndex("cust_no"));
                    Ae_kind=cursor.getString(cursor.getColumnIndex("kind"));


                    LayoutInflater inflater = LayoutInflater.from(sale_order_search.this);
                    final View item = inflater.inflate(R.layout.dialog_two_style, null);
                    AlertDialog.Builder show_alert =new AlertDialog.Builder(sale_order_search.this,R.style.updialog);
                    // Not cancelable, so only the two buttons close this dialog.
                    show_alert.setCancelable(false);
                    show_alert.setView(item);

                    final AlertDialog alertDialog=show_alert.create();
                    alertDialog.show();

                    Button d_ok=(Button)alertDialog.findViewById(R.id.d_ok);
                    d_ok.setText("確定");
                    d_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletion is keyed by order number, customer number and kind
                            // together. On success the list is requeried, which also closes this
                            // cursor; on failure the dialog stays open.
                            if (helper.delete_id(Ae_order_no.toString(),Ae_cust_no.toString(),Ae_kind.toString())){
                                msg.show(sale_order_search.this,"刪除成功");
                                alertDialog.dismiss();
                                show_data_fun();
                            }

                        }
                    });
                    Button d_cancel=(Button)alertDialog.findViewById(R.id.d_cancel);
                    d_cancel.setText("取消");
                    d_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Rebinding resets each toggle's checked state from selection, which
                            // undoes the flip caused by the tap.
                            adapter.notifyDataSetChanged();
                            alertDialog.dismiss();
                        }
                    });
                    TextView text_title = (TextView)alertDialog.findViewById(R.id.d_title);
                    text_title.setText("訂單刪除");
                    TextView textView = (TextView) alertDialog.findViewById(R.id.d_message);
                    textView.setText("是否刪除此訂單 \n " + Ae_order_no);
                }
            });


            // restore the checked state from the selection list
            cursor.moveToPosition(position);
            // getColumnIndexOrThrow needs is_del in the cursor; the query selects every column, so
            // it is present.
            int rowId = cursor.getInt(cursor.getColumnIndexOrThrow(mIdColumn));
            if (selection.indexOf(rowId) != -1) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }
            return view;
        }

        ArrayList<Integer> getSelectedItems() {
            return selection;
        }
    }

    public void black_ck(View v){
        finish();
    }


    @Override
    protected void onDestroy() {

        // Closes the listed cursor and the database helper opened in onCreate.
        if (adapter != null) adapter.getCursor().close();
        helper.close();
        super.onDestroy();    }
}
