/*
 * Edits one stored stock line. onCreate reads the extras passed by the caller, looks up the
 * matching app_stock row through DBConn and fills the form, locking the form when the row is
 * flagged as uploaded. tot_ck and tot_ck2 recompute the amount as quantity times price; tot_ck2
 * sends prices above 1,000,000 through the confirmation dialog built in check_price. ck_del and
 * update_ck write back through helper.delete and helper.update using the same key fields. On
 * success they return RESULT_OK with the caller's extras plus p2_up set to OK. The fields a_price
 * and is_price carry the loaded price and the last dialog answer between these handlers.
 */
package com.example.ctl.n287_stock_app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class single_sale_edit extends AppCompatActivity {
    ListView list1;
    /**
     * Database helper on the file zang.db; created in onCreate and used by the lookup, the delete
     * and the update.
     */
    private DBConn helper;
       Cursor c;
    private TextView p_prod_no, p_prod_name, p_barcode,  p_price2,p_amt, kind_1;
    private EditText p_price, p_qty, p_memo;
    private TextView p_title;
    /**
     * Key values copied from the launching intent; together with A_id they identify the row that
     * is loaded, deleted or updated.
     */
    String Ae_order_no,Ae_Kind,Ae_cust_no,Ae_barcode,A_Compno,A_Sales_no;
    Integer A_id;
    public Button del_bt,up_bt;
    /**
     * Last answer to the price dialog: set to Y on confirm and N on cancel, and reset to Y each
     * time onCreate loads.
     */
    String is_price = "Y";
    /**
     * Raw is_up and kind_1 column values of the loaded row.
     */
    String t_is_up,t_kind_1;
    /**
     * Price and second price as loaded from the row; a_price is what the price field is put back
     * to when the user cancels the price dialog.
     */
    float a_price = 0,a_price2=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_sale_edit);
        ColorDrawable colorDrawable =new ColorDrawable(Color.parseColor("#3B3B3B"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        MyApplication.getInstance().addActivity(this);
        p_qty = (EditText) findViewById(R.id.p_qty);
        p_prod_no = (TextView) findViewById(R.id.p_prod_no);
        p_prod_name = (TextView) findViewById(R.id.p_prod_name);
        p_barcode = (TextView) findViewById(R.id.p_barcode);
        p_price = (EditText) findViewById(R.id.p_price);
        p_price2 = (TextView)findViewById(R.id.p_price2);
        p_amt = (TextView) findViewById(R.id.p_amt);
        kind_1 = (TextView) findViewById(R.id.kind);
        up_bt = (Button) findViewById(R.id.q_update);
        del_bt = (Button) findViewById(R.id.bt_del);
        p_qty = (EditText) findViewById(R.id.p_qty);
        p_memo = (EditText) findViewById(R.id.p_memo);
        p_title = (TextView) findViewById(R.id.textView7);

        // Every extra is read through getExtras(), so the caller must start this activity with a
        // bundle holding these keys; id1 is read as an int.
        Intent intent = this.getIntent();
        Ae_order_no = intent.getExtras().getString("s_order");
        Ae_cust_no = intent.getExtras().getString("s_cust_no");
        Ae_Kind = intent.getExtras().getString("s_kind");
        Ae_barcode = intent.getExtras().getString("barcode");
        A_Compno = intent.getExtras().getString("A_Compno");
        A_Sales_no = intent.getExtras().getString("A_Sales_no");
        A_id = intent.getExtras().getInt("id1");

        // The kind codes A, 2, 1 and B each select a screen title; any other code keeps the title
        // from the layout.
        if (Ae_Kind.equals("A")) {
            p_title.setText("銷貨貨品維護");
        }
        if (Ae_Kind.equals("2")) {
            p_title.setText("銷(退)貨品維護");
        }
        if (Ae_Kind.equals("1")) {
            p_title.setText("進貨貨品維護");
        }
        if (Ae_Kind.equals("B")) {
            p_title.setText("進(退)貨品維護");
        }
        // Create DB-Helper
        helper = new DBConn(this, "zang.db");
        // The row must match on _id as well as on company, order, kind, customer and barcode. SQL
        // rtrim strips trailing spaces from the stored values and the arguments are trimmed in
        // Java, so padding on either side does not block a match; kind is passed untrimmed.
        c = helper.getReadableDatabase().query("app_stock",null,
                "_id=? and rtrim(compno)=? and rtrim(order_no)=? and rtrim(kind)=? and rtrim(cust_no)=? and rtrim(barcode)=?  ",
                new String[] {Integer.toString(A_id),A_Compno.trim(),Ae_order_no.trim(),Ae_Kind,Ae_cust_no.trim(),Ae_barcode.trim()},null,null,null);
        int rows_num = c.getCount();
        is_price = "Y";
        // With no matching row the form stays empty and every control stays enabled.
        if (rows_num != 0) {
            c.moveToFirst();
                p_prod_no.setText(c.getString(c.getColumnIndex("prod_no")));
                p_prod_name.setText(c.getString(c.getColumnIndex("prod_name")));
                p_barcode.setText(c.getString(c.getColumnIndex("barcode")));
                p_memo.setText(c.getString(c.getColumnIndex("p_memo")));
                t_is_up = c.getString(c.getColumnIndex("is_up"));
                int qty= c.getInt(c.getColumnIndex("qty"));
                p_qty.setText(String.valueOf(qty));
                a_price= c.getFloat(c.getColumnIndex("price"));
                // Prices are shown in Float's text form, for example 12.0 for a stored 12.
                p_price.setText(String.valueOf(a_price));
                a_price2= c.getFloat(c.getColumnIndex("price2"));
                p_price2.setText(String.valueOf(a_price2));
                float amt=c.getFloat(c.getColumnIndex("amount"));
                p_amt.setText(String.valueOf(amt));
                p_qty.requestFocus();
                t_kind_1 = c.getString(c.getColumnIndex("kind_1"));
                // kind_1 values 1 and 2 each get a label; other values leave the label as laid
                // out. Calling trim() requires the column to be non-null.
                if (t_kind_1.trim().equals("1")) {
                    kind_1.setText("一般");
                }
                if (t_kind_1.trim().equals("2")) {
                    kind_1.setText("現金");
                }

                // A row with is_up Y is read-only here: both action buttons and the quantity and
                // price fields are disabled, while the memo stays editable.
                if (t_is_up.equals("Y")) {
                    up_bt.setEnabled(false);
                    del_bt.setEnabled(false);
                    p_qty.setEnabled(false);
                    p_price.setEnabled(false);
                }
        }
        // The cursor is only needed to fill the form, so it is closed before onCreate returns.
        c.close();
    }

    /**
     * Back button handler; it closes the screen without setting a result.
     */
    public void black_ck(View v) {
        finish();
    }

    /**
     * Recomputes the amount without the price check. An int times a float gives a float, so
     * quantity 3 at price 2.5 shows 7.5. It also makes the price field focusable by touch and
     * moves focus there.
     */
    public void tot_ck(View v) {
        p_price.setFocusableInTouchMode(true);
        p_price.requestFocus();
        int qty = Integer.parseInt(p_qty.getText().toString());
        float price = Float.parseFloat(p_price.getText().toString());
        p_amt.setText(String.valueOf(qty * price));
    }
    /**
     * Same amount calculation as tot_ck, but guarded. A price above 1,000,000, for example
     * 1500000, is handed to check_price, and the amount is left unchanged until the user answers.
     * Otherwise focus moves to the amount, the soft keyboard is hidden and the amount is written.
     */
    public void tot_ck2(View v) {
        int qty = Integer.parseInt(p_qty.getText().toString());
        float price = Float.parseFloat(p_price.getText().toString());
        if (price > 1000000) {
            check_price();
        } else {
            p_amt.requestFocus();
            //隱藏鍵盤
            IBinder mIBinder = getCurrentFocus().getWindowToken();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mIBinder, InputMethodManager.HIDE_NOT_ALWAYS);
            p_amt.setText(String.valueOf(qty * price));
        }
    }

    /**
     * Shows a non-cancelable two-button dialog asking whether to accept the typed price. qty and
     * price are captured when the dialog opens, and confirming writes qty times that captured
     * price.
     */
    public void check_price(){
        final int qty = Integer.parseInt(p_qty.getText().toString());
        final float price = Float.parseFloat(p_price.getText().toString());
        View item = LayoutInflater.from(single_sale_edit.this).inflate(R.layout.dialog_two_style, null);
        AlertDialog.Builder show_alert = new AlertDialog.Builder(single_sale_edit.this, R.style.updialog);
        show_alert.setCancelable(false);
        show_alert.setView(item);
        // The dialog must be shown before findViewById can reach the buttons and texts of the
        // inflated layout.
        final AlertDialog alertDialog = show_alert.create();
        alertDialog.show();
        Button d_ok = (Button) alertDialog.findViewById(R.id.d_ok);
        d_ok.setText("確定");
        d_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Confirming accepts the price: it records Y, closes the dialog, hides the
                // keyboard and writes the amount the same way as the normal path of tot_ck2.
                is_price="Y";
                alertDialog.dismiss();
                p_amt.requestFocus();
                //隱藏鍵盤
                IBinder mIBinder = getCurrentFocus().getWindowToken();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mIBinder, InputMethodManager.HIDE_NOT_ALWAYS);
                p_amt.setText(String.valueOf(qty * price));
            }
        });
        Button d_cancel = (Button) alertDialog.findViewById(R.id.d_cancel);
        d_cancel.setText("取消");
        d_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling records N and puts back the price loaded in onCreate; the amount text
                // is left as it was.
                is_price="N";
                p_price.setText(String.valueOf(a_price));
                alertDialog.dismiss();
            }
        });

        TextView d_title = (TextView) alertDialog.findViewById(R.id.d_title);
        d_title.setText("單價異常");
        TextView d_message = (TextView) alertDialog.findViewById(R.id.d_message);

        // The message repeats the price text as typed.
        d_message.setText("是否採用 \n " + p_price.getText().toString() + " 元");
    }

    /**
     * Asks for confirmation before deleting the row identified by A_id, the shown barcode, and the
     * order, customer and kind taken from the intent.
     */
    public void ck_del(View v) {
        View item = LayoutInflater.from(single_sale_edit.this).inflate(R.layout.dialog_two_style, null);
        AlertDialog.Builder show_alert = new AlertDialog.Builder(single_sale_edit.this, R.style.updialog);
        show_alert.setCancelable(false);
        show_alert.setView(item);
        final AlertDialog alertDialog = show_alert.create();
        alertDialog.show();
        Button d_ok = (Button) alertDialog.findViewById(R.id.d_ok);
        d_ok.setText("確定");
        d_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a true result from helper.delete shows the message and closes both the
                // dialog and the screen.
                if (helper.delete(Integer.toString(A_id),p_barcode.getText().toString(),Ae_order_no.toString(),Ae_cust_no.toString(),Ae_Kind.toString())) {
                    msg.show(single_sale_edit.this, "刪除成功");
                    alertDialog.dismiss();
                    // The result reuses the launching intent, so the caller gets back its own
                    // extras plus p2_up set to OK.
                    Intent intent = getIntent();
                    Bundle bunde1 = intent.getExtras();
                    bunde1.putString("p2_up","OK");
                    intent.putExtras(bunde1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        Button d_cancel = (Button) alertDialog.findViewById(R.id.d_cancel);
        d_cancel.setText("取消");
        d_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView d_title = (TextView) alertDialog.findViewById(R.id.d_title);
        d_title.setText("單筆刪除");
        TextView d_message = (TextView) alertDialog.findViewById(R.id.d_message);

        d_message.setText("是否刪除 \n " + p_barcode.getText().toString());
    }

   /**
    * Handles results from activities started here; on RESULT_OK it reads del_OK from the returned
    * extras.
    */
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       if (resultCode == RESULT_OK) {
           Bundle bunde1 = data.getExtras();
           bunde1.getString("del_OK");
       }
   }

    /**
     * Saves the edited quantity, price and memo through helper.update, keyed the same way as the
     * delete. On success it returns RESULT_OK with p2_up set to OK and closes; on failure it shows
     * a message and stays open.
     */
    public void update_ck(View v) {
        int qty = Integer.parseInt(p_qty.getText().toString());
        float price = Float.parseFloat(p_price.getText().toString());
        String s_memo = p_memo.getText().toString();
        if (helper.update(Integer.toString(A_id),p_barcode.getText().toString(),Ae_order_no.toString(),
                Ae_cust_no.toString(),Ae_Kind.toString(),qty,price,s_memo)) {
            msg.show(this, "修改成功");
            Intent intent = getIntent();
            Bundle bunde1 = intent.getExtras();
            bunde1.putString("p2_up","OK");
            intent.putExtras(bunde1);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            msg.show(this, "修改失敗");
        }
    }

    /**
     * Performs the same update and result handling as update_ck but takes no View argument.
     */
    public void update_final() {
        int qty = Integer.parseInt(p_qty.getText().toString());
        float price = Float.parseFloat(p_price.getText().toString());
        String s_memo = p_memo.getText().toString();
        if (helper.update(Integer.toString(A_id),p_barcode.getText().toString(),Ae_order_no.toString(),
                Ae_cust_no.toString(),Ae_Kind.toString(),qty,price,s_memo)) {
            msg.show(this, "修改成功");
            Intent intent = getIntent();
            Bundle bunde1 = intent.getExtras();
            bunde1.putString("p2_up","OK");
            intent.putExtras(bunde1);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            msg.show(this, "修改失敗");
        }
    }

    /**
     * A touch that reaches the activity itself hides the soft keyboard whenever a view has focus,
     * and the result of that hide is returned in place of the default handling.
     */
    public boolean onTouchEvent(MotionEvent motionevent) {
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(motionevent);
    }

}
