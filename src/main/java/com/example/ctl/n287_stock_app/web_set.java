/*
 * Edits three server addresses kept in the private SharedPreferences file MyPrefsFile under
 * db_addr, app_addr and up_addr. onCreate loads them into the form, and save_fun_bt writes the
 * form back and closes.
 */
package com.example.ctl.n287_stock_app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class web_set extends AppCompatActivity {
      private SharedPreferences settings ;
       public static final String PREFS_NAME = "MyPrefsFile";
       String t1_addr,t2_addr,t3_addr;
      private EditText e_db_addr,e_app_addr,e_up_addr;

     @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_set);
        MyApplication.getInstance().addActivity(this);

        e_db_addr = (EditText) findViewById(R.id.db_addr);
        e_app_addr = (EditText) findViewById(R.id.app_addr);
        e_up_addr = (EditText) findViewById(R.id.up_addr);
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
           // Missing keys default to an empty string, so on first launch the fields stay as laid
           // out.
           t1_addr= settings.getString("db_addr", "");
           t2_addr= settings.getString("up_addr", "");
           t3_addr= settings.getString("app_addr", "");

        // Stored values are shown trimmed, and only when something is left after trimming.
        if (!"".equals(t1_addr.trim()))  {
            e_db_addr.setText(t1_addr.trim());
        }
        if (!"".equals(t2_addr.trim())) {
            e_up_addr.setText(t2_addr.trim());
        }

        if (!"".equals(t3_addr.trim())) {
            e_app_addr.setText(t3_addr.trim());
        }

    }

    public void save_fun_bt(View v) {
         SharedPreferences.Editor editor = settings.edit();
        // Text is saved exactly as typed, untrimmed; onCreate trims it on the next load.
        editor.putString("db_addr", e_db_addr.getText().toString());
        editor.putString("app_addr", e_app_addr.getText().toString());
        editor.putString("up_addr", e_up_addr.getText().toString());
        // commit writes synchronously, so the values are stored before the activity finishes.
        editor.commit();
        msg.show(this, "儲存成功");
        finish();
    }

    public void black_h(View v) {
        finish();
    }

    /**
     * Touching the activity outside a field hides the soft keyboard when a view has focus, and
     * returns the result of that hide.
     */
    public boolean onTouchEvent(MotionEvent motionevent) {
        if(getCurrentFocus()!=null){
            InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() , 0);
        }
        return super.onTouchEvent(motionevent);
    }

}
