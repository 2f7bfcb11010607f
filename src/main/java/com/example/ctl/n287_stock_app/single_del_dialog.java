/*
 * Confirmation screen that shows the s_key extra. ok_bt returns RESULT_OK and cancel_bt finishes
 * without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.example.ctl.n287_stock_app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class single_del_dialog extends AppCompatActivity {

    private TextView show_text;
    String s_key;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_del_dialog);

        MyApplication.getInstance().addActivity(this);

        show_text=(TextView)findViewById(R.id.text_content);

        Intent intent1 =getIntent();
        s_key=intent1.getExtras().getString("s_key");
        show_text.setText("是否刪除 \n " + s_key);


    }

    public void ok_bt(View v){
        Intent intent=getIntent();
        // The incoming extras are reused, so the caller gets back s_key along with del_OK "OK".
        Bundle bundle=intent.getExtras();
        bundle.putString("del_OK","OK");
        intent.putExtras(bundle);
        setResult(RESULT_OK,intent);
        finish();
    }
    public void cancel_bt(View v){
        finish();
    }
}
