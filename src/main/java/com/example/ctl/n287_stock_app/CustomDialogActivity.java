/*
 * Shows a confirmation prompt for the order number passed in the "s_order" extra and hands the
 * answer back to the launching activity. Both buttons return RESULT_OK with the original extras
 * plus a "del_OK" flag, so the caller has to read that flag rather than the result code to tell
 * confirm from cancel.
 */
package com.example.ctl.n287_stock_app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class CustomDialogActivity extends AppCompatActivity {

    String Ae_order_no;
    private TextView orderText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_dialog);

        MyApplication.getInstance().addActivity(this);


        orderText = (TextView) findViewById(R.id.text_content);

        Intent intent1 = this.getIntent();
        Bundle bundle = intent1.getExtras();
        Ae_order_no = bundle.getString("s_order");

        orderText.setText("是否刪除此訂單 \n " +  Ae_order_no);
    }

    public void del_ok(View v) {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Writes "OK" into the launching intent's own bundle, so the caller gets back the order
        // number it sent plus this flag.
        bundle.putString("del_OK", "OK");
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    public void black_ck(View v) {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        bundle.putString("del_OK", "CANCEL");
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        finish();

    }
}
