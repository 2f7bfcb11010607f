/*
 * Lists every app_stock row in a multiple-choice ListView through my_list_check, binding barcode
 * and is_del to a text view and a toggle, and offers to delete a tapped row. A tap opens the
 * delete dialog only when the row is checked in the list and its toggle is on. The row's key
 * columns are copied into fields, and the dialog's confirm handler passes them to helper.delete.
 * The activity holds two database helpers and two cursors, and onDestroy closes all four.
 * MyAdapter and ViewHolder present the days array, with on/off states kept in onoff.
 */
package com.example.ctl.n287_stock_app;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.List;

public class test extends AppCompatActivity {

    ListView list1;
    List<Boolean> listShow;
    /**
     * Row count of app_stock taken in onCreate; c_last selects this position.
     */
    public Integer count = 0;
    private DBConn helper;
    /**
     * Helper for the separate database file N287.db.
     */
    private pc_n287_db pcheper;
    /**
     * Cursor over prod_d_0000 from pcheper; closed in onDestroy.
     */
    public Cursor c;
    /**
     * Key columns of the last qualifying tapped row, read later by the delete confirmation.
     */
    String A_id, p_barcode, Ae_order_no, Ae_cust_no, Ae_kind;
    String[] days = {"SUNDAY", "MONDAY", "TUESDAY",
            "WEDNESDAY", "THURSDAY", "FRIDAY",
            "SATURDAY"};
    /**
     * On/off state for each entry of days, at the same index; only the third entry starts on.
     */
    boolean[] onoff = {false, false, true, false, false, false, false};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        list1 = (ListView) findViewById(R.id.list1);
        helper = new DBConn(this, "zang.db");
        pcheper = new pc_n287_db(this, "N287.db", null, 1);
        c = pcheper.doSQL("select * from prod_d_0000 ");

        //取出資料庫所有資料
        Cursor c = helper.getReadableDatabase().query("app_stock", null, null, null, null, null, null);
        count = c.getCount();
        c.isLast();
        my_list_check dataAdapter = new my_list_check(
                this,
                R.layout.test,
                c,
                new String[]{"barcode", "is_del"},
                new int[]{R.id.barcode, R.id.tb1},
                R.id.tb1,
                "is_del");
        list1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list1.setAdapter(dataAdapter);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Both the list's checked state and the row's toggle must be on before the dialog
                // is built.
                if (list1.isItemChecked(position) == true) {
                    ToggleButton tb1 = (ToggleButton) v.findViewById(R.id.tb1);
                    if (tb1.isChecked() == true) {
                        // The adapter's item at this position is read as a Cursor, and its key
                        // columns are copied into the fields the dialog uses.
                        Cursor c = (Cursor) list1.getAdapter().getItem(position);
                        A_id = c.getString(c.getColumnIndex("_id"));
                        p_barcode = c.getString(c.getColumnIndex("barcode"));
                        Ae_order_no = c.getString(c.getColumnIndex("order_no"));
                        Ae_cust_no = c.getString(c.getColumnIndex("cust_no"));
                        Ae_kind = c.getString(c.getColumnIndex("kind"));
                        AlertDialog.Builder del_alert = new AlertDialog.Builder(
                                test.this);
                        del_alert.setTitle("訂單刪除");
                        del_alert.setMessage("確定要刪除訂單");
                        // Add the buttons
                        del_alert.setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // On success a short toast is shown and the activity
                                        // finishes.
                                        if (helper.delete(A_id.toString(), p_barcode.toString(), Ae_order_no.toString(), Ae_cust_no.toString(), Ae_kind.toString())) {
                                            Toast.makeText(
                                                    test.this,
                                                    "刪除成功",
                                                    Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }

                                });
                        del_alert.setNegativeButton("取消", null);
                        del_alert.show();

                    }
                }
            }
        });
    }

    public void show_ck(View v) {
        Toast.makeText(this.getApplicationContext(),
                "check=",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Moves the list selection to position count, the row total read in onCreate.
     */
    public void c_last(View v) {
        list1.setSelection(count);
    }

    public void end_ck(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the field cursor from pcheper, then the adapter's cursor, then both helpers,
        // before the superclass teardown.
        c.close();
        ((my_list_check) list1.getAdapter()).getCursor().close();
        helper.close();
        pcheper.close();
        super.onDestroy();
    }

    /**
     * Caches the two child views of a row so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView text1;
        ToggleButton tb1;
    }

    /**
     * Adapter over days: one row per entry, with the position used as both item and id.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return days.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reports one view type per day.
         */
        @Override
        public int getViewTypeCount() {
            return days.length;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated and its toggle listener attached once; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.test, null);
                holder.text1 = (TextView) convertView.findViewById(R.id.barcode);
                holder.tb1 = (ToggleButton) convertView.findViewById(R.id.tb1);
                holder.tb1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToggleButton tb = (ToggleButton) v;
                        // The listener writes the toggle's state into onoff at the index held in
                        // its tag, so a later rebind of that position shows the same state.
                        onoff[(Integer) tb.getTag()] = tb.isChecked();
                        Toast.makeText(getApplicationContext(), "aaaa=" + tb.getTag(), Toast.LENGTH_LONG).show();
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text1.setText(days[position]);
            holder.tb1.setChecked(onoff[position]);
            holder.tb1.setTag(position);   // the row's position now, as this view may be recycled
            return convertView;

        }

    }

}
