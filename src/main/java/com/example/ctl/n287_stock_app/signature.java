/*
 * Captures a handwritten signature on a LinePathView and saves it as qm.png in a ctl_app_temp
 * folder on external storage. save_fun writes the file only if the view was touched, then returns
 * result code 100 and closes. c_color and c_width change the pen settings and clear the drawing.
 */
package com.example.ctl.n287_stock_app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

public class signature extends AppCompatActivity {
    private LinePathView mPathView;
    private Button mClear, save1;
    String i_filepath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#3B3B3B"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        MyApplication.getInstance().addActivity(this);

        mPathView = (LinePathView)findViewById(R.id.view);
        //圖檔存放路徑
        i_filepath = Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/";

    }

    /**
     * 清除使用者簽名
     */
    public void clear_fun(View v) {
        mPathView.clear();
    }

    /**
     * 儲存簽名
     */
    public void save_fun(View v)  {

        if (mPathView.getTouched()) {
            try {
                // If writing the file throws IOException, the trace is printed and the screen
                // stays open with no result set.
                mPathView.save(i_filepath + "qm.png", true, 10);
                setResult(100);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            msg.show(this, "您沒有簽名");
        }
    }

    public void c_color(View v){
        // Clearing after the style change starts a blank canvas drawn entirely in the new colors.
        mPathView.setPenColor(Color.RED);
        mPathView.setBackColor(Color.WHITE);
        mPathView.clear();
    }

    public void c_width(View v){
        mPathView.setPaintWidth(20);
        mPathView.clear();
    }

    public void black_ck(View v){
         finish();
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();    }
}
