/*
 * An Android screen that ties local SQLite data, HTTP calls to a configurable app server and a
 * database download together. On start it reads one order from zang.db, turns it into JSON and
 * shows it. Buttons run a GET or a POST against the address built by app_server, each on an
 * AsyncTask whose result is written to the shared show_text view. The download button fetches a
 * file to external storage under a progress dialog, then write_sd copies it over the N287.db file
 * in the app's database folder, whose row count n287_show_rec reports. Dialog ids 0 (date picker)
 * and 1 (progress) link showDialog calls to onCreateDialog.
 */
package com.example.ctl.n287_stock_app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class http_test extends AppCompatActivity {
    private EditText dateText;
    private TextView s_text,txt_show;
    private  Context context;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    /**
     * The last chosen date. It starts as today from onCreate, and the month is zero-based as in
     * Calendar.
     */
    private int mYear, mMonth, mDay;
    /**
     * Built by onCreateDialog for id 1 and fed percentages by DownloadFileAsync.onProgressUpdate.
     */
    private ProgressDialog mProgressDialog;
    public static final int progress_bar_type = 0;
    private DBConn helper;  //zang db
    private pc_n287_db pcheper; //N287.db
    public String DB_NAME="N287.db";
    /**
     * Filled in onCreate. write_sd overwrites the file at this path.
     */
    public String DB_PATH;
    String jsonstr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http_test);

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#3B3B3B"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        // helper reads zang.db for json_parse, and pcheper opens N287.db for n287_show_rec.
        helper=new DBConn(this,"zang.db");
        pcheper=new pc_n287_db(this,"N287.db",null,1);
        dateText = (EditText) findViewById(R.id.ed_date);
        s_text = (TextView) findViewById(R.id.show_text);
        txt_show = (TextView) findViewById(R.id.tv1);
        context=getApplicationContext();
        // Resolved through the context so the copied database lands under the same file name
        // pcheper is given.
        DB_PATH = context.getDatabasePath(DB_NAME).getPath();
        // 初始化 Calendar
        calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March gives 2. setDateFormat adds the missing 1 when
        // showing it.
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            // json_parse runs on the main thread here. On any failure only the stack trace is
            // printed and s_text keeps its layout text.
            s_text.setText( json_parse() );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void n287_show_rec(View v){
        Cursor c1 =pcheper.doSQL("select * from prod_d_0000  ");
        // Only the count is read, so the cursor is closed right after.
        int rows_num =c1.getCount();
        txt_show.setText(Integer.toString(rows_num));
        c1.close();

    }

    public void down(View v){
        startDownload();
    }
    private void startDownload() {
        // The remote file is fixed, and DownloadFileAsync saves it locally as N287.db whatever its
        // remote name.
        String url = "http://www.downloads.example/eng/N287.exe";   //下載體
        new DownloadFileAsync().execute(url);  //掉用下載
    }
    // Copies the downloaded database from external storage over the app's database file
    public String write_sd(String i_filepath, String i_filename, String msg){
        // The same value is returned whether or not the copy succeeds. The source path and DB_PATH
        // are fixed, so the three arguments do not enter the copy.
        String result="q1";
        try {
            // This is the same path DownloadFileAsync stores in tfile, so it reads the file just
            // downloaded.
            File fromFile=new File(Environment.getExternalStorageDirectory().getPath()+"/ctl_app_temp/N287.db");
            InputStream in = new FileInputStream( fromFile );
            // FileOutputStream truncates the existing database file, so the copy replaces it whole
            // rather than appending.
            OutputStream out = new FileOutputStream(DB_PATH);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop; each pass writes only the len
            // bytes actually read.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();


        }
        catch (Exception e) {

        }

        return result;
    }
/////////////////////////////////////////////////datebox start///////////////////////////
    public void bk_date(View v){
        // The first call builds the picker in onCreateDialog; later calls reuse it, so updateDate
        // resets it to the last picked date.
        showDialog(0);
        this.datePickerDialog.updateDate(mYear,mMonth,mDay);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case 0:
                // The listener stores the pick back into mYear, mMonth and mDay so the next
                // opening starts on it.
                this.datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        mYear = year;
                        mMonth = month;
                        mDay = day;
                        // setDateFormat turns the zero-based month into a human month, so year
                        // 2017, month index 0 and day 5 show as 2017-1-5.
                        dateText.setText("你設定的日期為" + setDateFormat(year, month, day));
                    }
                }, this.mYear, this.mMonth, this.mDay);
                result = this.datePickerDialog;
                break;
            case 1:
                // Not cancelable, so the user cannot dismiss it while the download runs.
                // DownloadFileAsync closes it with dismissDialog(1).
                this.mProgressDialog = new ProgressDialog(this);
                this.mProgressDialog.setMessage("Downloading.......");
                this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.mProgressDialog.setCancelable(false);
                this.mProgressDialog.show();
                result = this.mProgressDialog;
                break;
            default:
                result = null;
        }
        return result;
    }
    //設定顯示日期
    private String setDateFormat(int year, int monthOfYear, int dayOfMonth) {
        // 這邊記得 + 1 ，正常情況會發現，日期顯示會少一個月
        return String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth);
    }
/////////////////////////////////////////////////datebox end///////////////////////////
    private String json_parse() throws Exception {
        // An order with no matching rows returns "{}". Otherwise header fields come from the first
        // row and every row becomes one prod_datas item.
        JSONObject json_obj = new JSONObject();
        JSONArray json_arr = new JSONArray();
        SQLiteDatabase db = helper.getReadableDatabase();
        // rtrim on the stored columns lets padded values still match the fixed company and order
        // numbers.
        Cursor UP_c = db.query("app_stock", null, "rtrim(compno)=? and rtrim(order_no)=?  ", new String[]{"0000","201701050011"}, null, null, null);
        int row_n1=UP_c.getCount();
        if(row_n1!=0) {
            UP_c.moveToFirst();
            json_obj.put("compno", UP_c.getString(UP_c.getColumnIndex("compno")));
            json_obj.put("r_stock_no", UP_c.getString(UP_c.getColumnIndex("order_no")));
            json_obj.put("r_stock_kind", UP_c.getString(UP_c.getColumnIndex("kind")));
            json_obj.put("r_stock_date", UP_c.getString(UP_c.getColumnIndex("order_date")));
            json_obj.put("cust_no", UP_c.getString(UP_c.getColumnIndex("cust_no")));
            json_obj.put("sales_no", UP_c.getString(UP_c.getColumnIndex("sales_no")));
            json_obj.put("is_tax", UP_c.getString(UP_c.getColumnIndex("is_tax")));
            json_obj.put("kind_1", "1");
            json_obj.put("kind_2", "1");
            // The cursor is rewound to the first row, so that row, already used for the header,
            // also becomes the first item.
            UP_c.moveToFirst();
            while (UP_c.isAfterLast() == false) {
                JSONObject json_obj_arr = new JSONObject();
                json_obj_arr.put("prod_no", UP_c.getString(UP_c.getColumnIndex("prod_no")));
                json_obj_arr.put("qty", UP_c.getFloat(UP_c.getColumnIndex("qty")));
                json_obj_arr.put("price", UP_c.getFloat(UP_c.getColumnIndex("price")));
                json_obj_arr.put("stock_no", UP_c.getString(UP_c.getColumnIndex("stock_no")));
                // The row's kind_1 column is sent as kind_3 and p_memo as smemo, so item keys
                // differ from column names.
                json_obj_arr.put("kind_3", UP_c.getString(UP_c.getColumnIndex("kind_1")));
                json_obj_arr.put("smemo", UP_c.getString(UP_c.getColumnIndex("p_memo")));
                json_arr.put(json_obj_arr);
                UP_c.moveToNext();
            }
            json_obj.put("prod_datas", json_arr);
        }
        UP_c.close();

        return  (json_obj.toString());
    }
    // The app server is the app_addr saved on web_set; the given address stays where none is saved
    private String app_server() {
        // Preferences are read on every call, so a new address saved in web_set applies to the
        // next request. trim makes a blank value count as empty.
        String addr = getSharedPreferences(web_set.PREFS_NAME, MODE_PRIVATE).getString("app_addr", "").trim();
        // The path is appended directly, so a saved value ending in "/" yields a double slash
        // before app_server_test.
        return (addr.equals("") ? "http://192.168.10.64" : addr) + "/app_server_test/Default.aspx";
    }
    public void go2(View v){
        // Network access runs on the AsyncTask's background thread; the result comes back through
        // onPostExecute on the UI thread.
        new GetTask().execute();
        return ;
    }
    ////////////////////////////////////////////////////////////////////////////////////////

///post ///////////////////////////////////////////////////////////////////////////////////
    public void go3(View v){
        new PostTask().execute();
        return ;
    }

    /**
     * Posts a fixed sample order as a form field and shows the server reply up to the line that
     * contains order_data.
     */
    public class PostTask extends AsyncTask<Void, Void, String>{
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Void... arg0) {
            BufferedReader reader = null;
            String line;
            StringBuilder sb;
            String resultJson = "";
            try {
                // Defined URL  where to send data
                URL url = new URL(app_server());
                // Send POST data request
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Both connecting and each read give up after 5 seconds and end in the catch,
                // which returns null.
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                // setDoOutput must be set before getOutputStream so the request can carry a body.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36");
                conn.setInstanceFollowRedirects(true);
                // Send POST  Data

                JSONObject json_obj  = new JSONObject();
                //取得 json_obj
                json_obj.put("id",1);
                json_obj.put("name","test1");
                json_obj.put("birth","2009-08-12");

                // 第一步: 建立物件 JSONArray
                JSONArray json_arr = new JSONArray();

                // Builds three items whose points are 0, 1 and 2, each with level 100.
                for (int j=0;j<3;j++) {
                    JSONObject json_obj_arr  = new JSONObject();
                    json_obj_arr.put("points",j);
                    json_obj_arr.put("level",100);
                    json_obj_arr.put("prod_name","p_naem1");
                    //取得 json_arr
                    json_arr.put(json_obj_arr);
                }

                //第三步： put 進 json_obj
                json_obj.put("prod_datas",  json_arr);

                String jsonb=json_obj.toString();

                // The JSON follows "order_data=" without URL encoding, and getBytes uses the
                // platform default charset.
                String data = "order_data="+jsonb;
                // getOutputStream opens the connection, so every request setting must come before
                // it.
                OutputStream outputPost = conn.getOutputStream();
                outputPost.write(data.getBytes());
                outputPost.flush();
                outputPost.close();

                int HttpResult =conn.getResponseCode();
                // Any status other than 200 returns null, which onPostExecute skips, so only the
                // toast reports it.
                if(HttpResult!=200){
                    runOnUiThread(new Runnable() {  // this thread has no looper
                        public void run() { Toast.makeText(getApplicationContext(), "Errorx", Toast.LENGTH_SHORT).show(); }
                    });
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {// Read Server Response
                    sb.append(line + "\n");
                    // Reading stops after the first line containing order_data, and that line is
                    // kept. Each kept line ends with "\n".
                    if(line.indexOf("order_data")!=-1){

                        break;
                    }

                }
                resultJson=sb.toString();

                return resultJson;
            }catch(Exception e){
                e.printStackTrace();
                return null;
            } finally {
                // Runs on success, error and early return alike, so the reader is closed whenever
                // it was opened.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s) ;
            // Calling equals on the literal works with a null s. null (failure) and "" both leave
            // the view unchanged.
            if(!"".equals(s)&&s!=null){
                // This is the same view held in s_text, so GET and POST results overwrite each
                // other.
                TextView show_text = (TextView) findViewById(R.id.show_text);
                show_text.setText(s);
            }
        }
    }


///get //////////////////////////////////////////////////////////////////////////////////////
    public class GetTask extends AsyncTask<Void, Void, String>{
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads the whole reply of a plain GET to app_server; onPostExecute puts it in s_text.
         */
        @Override
        public String doInBackground(Void... arg0) {
            BufferedReader reader = null;
            String line;
            StringBuilder sb;
            String resultJson = "";
            try{
                URL url = new URL(app_server());

                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("GET");
                // Only the read timeout is set, so connecting waits for the platform default.
                con.setReadTimeout(15000);
                con.connect();
                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {// Read  Response
                    sb.append(line + "\n");
                }

                resultJson=sb.toString();
                return resultJson;
            }catch(Exception e){
                e.printStackTrace();
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s) ;
            if(!"".equals(s)&&s!=null){
                s_text.setText(s);

            }
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    public class DownloadFileAsync extends AsyncTask<String, String, String> {
        private String tfile;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so mProgressDialog exists before the
            // first progress update.
            http_test.this.showDialog(1);
        }
        @Override
        public String doInBackground(String... aurl) {
            try {
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                String i_filepath="/ctl_app_temp";
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getPath() + i_filepath);
                if ( !dir.exists()  ) {
                    // mkdir makes only this last folder, under the external storage root.
                    dir.mkdir();
                }

                // The path is kept in tfile and matches the source path write_sd reads.
                this.tfile=Environment.getExternalStorageDirectory().getPath()+"/ctl_app_temp/N287.db";

                int lengthoffile = conexion.getContentLength();
                // url.openStream opens a second connection; conexion is used only for the content
                // length.
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(this.tfile);

                byte data[] = new byte[1024];
                long total = 0;
                int count = 0;
                while ((count = input.read(data)) != -1) {
                    total +=count ;
                    // The percentage is total over the content length. For a 262144-byte file,
                    // 1024 bytes read gives 0 and 131072 bytes gives 50.
                    publishProgress(""+(int)((total*100)/lengthoffile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // The exception text becomes the result; null means success, which onPostExecute
                // relies on.
                return "" + e;
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            // Each progress value is a decimal string built in doInBackground, parsed back to an
            // int.
            http_test.this.mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
        @Override
        public void onPostExecute(String error) {
            // The dialog is closed on both outcomes, before any message or copy.
            http_test.this.dismissDialog(1);
            if (error != null) {   // the download failed: the file is not copied
                msg.show(http_test.this, error);
                return;
            }
            // Only a finished download reaches this copy over the app's N287.db.
            write_sd("/ctl_temp","sd.txt","hello11");

        }
    }

    public  void black_ck(View v){
        // Closes this screen and returns to the previous one on the activity stack.
        finish();
    }
}
