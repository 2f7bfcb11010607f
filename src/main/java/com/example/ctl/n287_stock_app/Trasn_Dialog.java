/*
 * Asks the user to confirm converting to the label chosen by the "t_kind1" extra and returns the
 * answer to the launching activity. Both buttons return RESULT_OK with the original extras plus a
 * "p2_up" value of "trans_ok" or "trans_cancel", so the caller must check that value rather than
 * the result code.
 */
package com.example.ctl.n287_stock_app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class Trasn_Dialog extends AppCompatActivity {


    String t_kind1;
    String t_str;
    private TextView show_text;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trasn__dialog);
        MyApplication.getInstance().addActivity(this);
        show_text = (TextView) findViewById(R.id.text_content);
        Intent intent1 = this.getIntent();
        Bundle bundle = intent1.getExtras();
        t_kind1 = bundle.getString("t_kind1");

        // Codes "1" and "2" pick the label shown in the prompt; any other code leaves t_str unset.
        if (t_kind1.equals("1")) {
            t_str = "現金";
        }
        if (t_kind1.equals("2")) {
            t_str = "一般";
        }

        show_text.setText("是否轉換為 \n 『" + t_str + "』");


    }



    public void trasn_ok(View v) {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        bundle.putString("p2_up", "trans_ok");
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    public void black_ck(View v) {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        bundle.putString("p2_up", "trans_cancel");
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        finish();
    }
}
