/*
 * Shows the outcome of an upload selected by the up_kind extra. Confirming returns RESULT_OK with
 * the caller's extras plus p2_up set to up_ok.
 */
package com.example.ctl.n287_stock_app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class up_dialog extends AppCompatActivity {
    private TextView show_text;
    String  up_kind;
    String  t_str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_dialog);
        MyApplication.getInstance().addActivity(this);

        show_text = (TextView) findViewById(R.id.text_content);
        Intent intent = this.getIntent();
        up_kind = intent.getExtras().getString("up_kind");
        // The values Y, N and NULL each pick a message; equals is called on up_kind, so the extra
        // must be present.
        if (up_kind.equals("Y")) {
            t_str = "資料上傳成功";
        }
        if (up_kind.equals("N")) {
            t_str = "資料上傳重覆";
        }
        if (up_kind.equals("NULL")) {
            t_str = "網路可能發生問題";
        }

        show_text.setText(" 『" + t_str + "』");
    }

    public void up_ok(View v) {
        Intent intent = getIntent();
        Bundle bunde1 = intent.getExtras();
        bunde1.putString("p2_up", "up_ok");
        intent.putExtras(bunde1);
        setResult(RESULT_OK, intent);
        finish();
    }
}
