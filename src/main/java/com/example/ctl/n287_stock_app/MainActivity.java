/*
 * Main menu screen shown after login, taking the company and salesperson codes from the launching
 * intent and offering order-entry buttons plus a one-group expandable list of database and app
 * maintenance rows. Each download row sets the shared fields down_url, down_file_name_exe,
 * down_file_name_ok, down_kind and DB_PATH, then calls startDownload. startDownload checks the
 * storage permission and runs DownloadFileAsync, which saves into the ctl_app_temp folder on
 * external storage. Its onPostExecute then dispatches on down_kind to write_sd, which copies the
 * file over a database, or to write_apk, which checks the signature and launches the installer.
 * The upload row logs in over FTP on a worker thread, and mHandler starts a second thread that
 * sends zang.db. Order buttons set A_KIND and go through order_maintain, which prunes uploaded
 * orders at most once per cutoff date.
 */
package com.example.ctl.n287_stock_app;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class MainActivity extends AppCompatActivity {

    /**
     * Built only by onCreateDialog for id 1; DownloadFileAsync reads it to show the percentage, so
     * showDialog(1) must run before any progress update.
     */
    private  ProgressDialog mProgressDialog;
    boolean logon =false;
    public static final String PREFS_NAME = "MyPrefsFile";
    // 在Android中存放的路徑為 /data/data/(package name)/databases/
    public  String DB_PATH ;
    /**
     * Starts as N287.db and is switched to zang.db by the restore row; DB_PATH is always
     * re-derived from it before a database download, so write_sd copies to the matching file.
     */
    public   String DB_NAME = "N287.db";

    /**
     * Opens zang.db, which holds the order table; write_sd closes this helper before replacing a
     * database file and reopens db afterwards.
     */
    private DBConn helper;
    private SQLiteDatabase db;
    private String A_Compno = "";
    private String A_Sales_no = "";
    /**
     * Order kind handed to ActivitySales as s_kind; each sales_ck handler sets it just before
     * calling order_maintain.
     */
    private String A_KIND = "";

    /**
     * Table whose uploaded rows order_maintain deletes.
     */
    String DATABASE_TABLE = "app_stock";
    private ExpandableListAdapter exadapter;
    private TextView page_title;
    private NetworkInfo mNetworkInfo;
    String db_addr ;
    /**
     * Base address of the next download; startDownload appends down_file_name_exe to it to form
     * the request URL.
     */
    String down_url ;
    /**
     * Name appended to down_url for the request, which may carry a leading slash.
     */
    String down_file_name_exe;
    /**
     * Local file name under ctl_app_temp that DownloadFileAsync writes to.
     */
    String down_file_name_ok;
    /**
     * Last cutoff date for which pruning ran, persisted in preferences so pruning survives
     * restarts.
     */
    String save_now_date ;

    private Calendar calendar;
    /**
     * Date parts taken three days before today.
     */
    private int mYear, mMonth, mDay;
    /**
     * Formatted cutoff date three days back; order_maintain compares it with save_now_date and
     * with order_date.
     */
    String now_date_7;
    /**
     * Selects the post-download step in DownloadFileAsync.onPostExecute: "db", "app" or "db_zang".
     */
    String down_kind;
    private SharedPreferences settings;
    ExpandableListView expand;
    private GoogleApiClient client;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //修改ActionBar顏色
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#3B3B3B"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        MyApplication.getInstance().addActivity(this);
        // Open a writable handle to zang.db once here, so order_maintain can prune without
        // reopening it.
        helper= new DBConn(this, "zang.db");
        db = helper.getWritableDatabase();

        // db_addr is the user-configured database address; an empty value blocks every download in
        // startDownload.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        db_addr=settings.getString("db_addr", "");
        save_now_date =settings.getString("save_now_date", "");


        calendar = Calendar.getInstance();
        // Move three days back, e.g. running on the 10th gives the 7th, so orders from the last
        // three days are kept.
        calendar.add(Calendar.DAY_OF_YEAR, -3);

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        now_date_7=app_ctl_fun.setDateFormat(mYear ,mMonth, mDay);

        //取得現在版本號//
        String mReadText = "";
        // Read the locally saved version text for the app row label; its lines are joined without
        // separators, and a missing file leaves the label text empty.
        try{
            FileReader mFileReader = new FileReader(Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/" +"n287_ver.txt");
            BufferedReader mBufferedReader  = new BufferedReader(mFileReader) ;
            //宣告一字串來儲存讀取出來的資料
            String mTextLine = mBufferedReader.readLine();
            //當取得的這行資料不是null時顯示出來
            while(mTextLine != null) {
                mReadText += mTextLine;
                mTextLine = mBufferedReader.readLine();
            }
            mFileReader.close();
        }catch(Exception e){
        }
        // Last-modified time of N287.db labels the update row; if the file does not exist,
        // lastModified returns 0 and the label shows the epoch date in local time.
        String DB_PATH_zang =this.getDatabasePath("N287.db").getPath();
        //*抓db日期
        File f1 = new File(DB_PATH_zang);
        Date lastModDate = new Date(f1.lastModified());  // 最後修改日期
        SimpleDateFormat sdf   =   new   SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
        final String db_date  =   sdf.format(lastModDate);

        final ExpandableListView elv = (ExpandableListView) findViewById(R.id.exlist);
        // Groups list
        List <Map<String,String>> groups = new ArrayList<>();
        Map <String,String> group1 = new HashMap<>();
        group1.put("group", "資料庫設定");
        groups.add(group1);
        // Childs list(list in a list)
        List<Map<String,String>> child1 = new ArrayList<>();
        Map<String,String> child1Data1 = new HashMap<>();
        child1Data1.put("child", "資料庫更新(" + db_date +")");
        Map<String,String> child1Data2 = new HashMap<>();
        child1Data2.put("child", "APP下載(" + mReadText  +")");
        Map<String,String> child1Data3 = new HashMap<>();
        child1Data3.put("child", "下載設定");
        Map<String,String> child1Data4 = new HashMap<>();
        child1Data4.put("child", "異常DB回傳ACME");
        Map<String,String> child1Data5 = new HashMap<>();
        child1Data5.put("child", "問題DB回存(ACME用)");

        child1.add(child1Data1);
        child1.add(child1Data2);
        child1.add(child1Data3);
        child1.add(child1Data4);
        child1.add(child1Data5);
        List<List<Map<String,String>>> childs = new ArrayList<>();
        childs.add(child1);
// ExpandableListView 附加到子資料之中
        ExpandableAdapter viewAdapter = new ExpandableAdapter(MainActivity.this,groups,childs);
        elv.setAdapter(viewAdapter);
// ExpandableListView 按鈕事件
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Check for an active network on every click; a null NetworkInfo means no
                // connection, and no action runs.
                ConnectivityManager mConnectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                // Boxed so equals(0) compares values; 0 is database update, 1 app download, 2
                // settings, 3 FTP upload, 4 restore.
                Integer I_pos = childPosition;
                if(mNetworkInfo != null)
                {
                    //有網路連線
                    if(I_pos.equals(0)) {
                        // Database download: the URL is the saved db_addr plus "/N287.db", while
                        // the local file is ctl_app_temp/N287.db.
                        DB_NAME="N287.db";
                        down_file_name_exe ="/N287.db";
                        down_file_name_ok="N287.db";
                        down_kind="db";
                        down_url =settings.getString("db_addr", "");
                        DB_PATH =MainActivity.this.getDatabasePath(MainActivity.this.DB_NAME).getPath();
                        MainActivity.this.startDownload();
                    }

                    if(I_pos.equals(1))     {
                        // App download keeps the previous DB_PATH and goes to write_apk, so the
                        // path does not matter here.
                        down_file_name_exe ="app-debug.apk";
                        down_file_name_ok="app-debug.apk";
                        down_kind="app";
                        down_url ="http://www.acme.example/eng/";
                        MainActivity.this.startDownload();
                    }
                    if(I_pos.equals(2)) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, web_set.class);
                        startActivity(intent);
                    }

                    if(I_pos.equals(3)) {
                        // Uploads the local zang.db over FTP on a background thread.
                        FTP_db();

                    }
                    if(I_pos.equals(4)) {
                        // Restore is allowed for one salesperson code only; it targets zang.db,
                        // which write_sd copies regardless of size.
                        if(A_Sales_no.trim().equals("CTL") ) {
                            DB_NAME="zang.db";
                            down_file_name_exe ="zang.db";
                            down_file_name_ok="zang.db";
                            down_kind="db_zang";
                            down_url ="http://www.acme.example/";

                            DB_PATH =MainActivity.this.getDatabasePath(MainActivity.this.DB_NAME).getPath();
                            MainActivity.this.startDownload();
                        }
                        else

                            msg.show(MainActivity.this, "權限不足");
                    }
                }
                else
                {//無連結網路
                    msg.show(MainActivity.this, "未連結網路");
                }

                // Returning false leaves default click handling in place.
                return false;
            }
        });


        // Default target path for N287.db; click handlers overwrite DB_PATH before each database
        // download.
        DB_PATH =this.getDatabasePath(DB_NAME).getPath();
        Intent intent = getIntent();
        // The launching intent must carry extras with A_Compno and A_Sales_no, or the calls below
        // throw a NullPointerException.
        Bundle bunde = intent.getExtras();
        A_Compno =bunde.getString("A_Compno");
        A_Sales_no =bunde.getString("A_Sales_no");
        page_title = (TextView) findViewById(R.id.textView21);

        // Title is chosen by company code; any other code keeps the layout's default text.
        if(A_Compno.equals("0000"))
        {page_title.setText("東昇庫存天師(行動版)");}

        if(A_Compno.equals("8888"))
        {page_title.setText("北辰庫存天師(行動版)");}

        // Client for app indexing; onStart connects it and onStop disconnects it, so the two must
        // stay paired.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // Report a view action for this page to app indexing while the activity is visible.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.example.ctl.n287_stock_app/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // End the view action with the same values used in onStart, then disconnect.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.example.ctl.n287_stock_app/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    public void sale_search(View v) {

                // Open order search, passing on the company and salesperson codes.
                Intent intent = new Intent();
                intent.setClass(this, sale_order_search.class);

                Bundle bag = new Bundle();
                bag.putString("A_Compno",  A_Compno);
                bag.putString("A_Sales_no", A_Sales_no);
                intent.putExtras(bag);

                startActivity(intent);
            }

    public void sales_ck(View v) {
        // Each sales_ck handler differs only in the kind code sent to ActivitySales.
        A_KIND="A";
        order_maintain();
    }   //sales_ck

    public void sales_ck1(View v) {
        A_KIND="2";
        order_maintain();
    }
    public void sales_ck2(View v) {
        // Kinds "1" and "B" are restricted to a single salesperson code; others get a permission
        // message.
        if(A_Sales_no.trim().equals("8999") ) { //僅開放業務員8999
            A_KIND = "1";
            order_maintain();
        }
        else
        {msg.show(this, "權限不足");
        }
    }   //sales_ck2

    public void sales_ck3(View v) {
        if(A_Sales_no.trim().equals("8999") ) { //僅開放業務員8999
            A_KIND = "B";
            order_maintain();
        }
        else
        {msg.show(this, "權限不足");
        }

    }   //sales_ck3

    public  void order_maintain() {
        // Prune only when the cutoff changed since the last run, e.g. the first order screen
        // opened on a new day; later calls on the same day skip the delete and VACUUM.
        if (now_date_7.equals(save_now_date) == false) {
            SharedPreferences.Editor editor1 = settings.edit();
            editor1.putString("save_now_date", now_date_7);
            // Persist the cutoff first so the in-memory and stored dates agree after the delete.
            editor1.commit();
            //刪除已上傳的舊訂單，防止訂單過多
             db.execSQL("Delete  FROM " + DATABASE_TABLE + "  where order_date<='"+now_date_7.trim() +"' and is_up='Y' " );
             save_now_date= now_date_7;
            // VACUUM rebuilds the file to reclaim space freed by the delete.
            db.execSQL("VACUUM");
        }

        Intent intent = new Intent();
        intent.setClass(this, ActivitySales.class);

        // Empty order and customer numbers with A_edit "N" open ActivitySales for a new order.
        Bundle bag = new Bundle();
        bag.putString("s_order", "");
        bag.putString("s_cust_no", "");
        bag.putString("s_kind", A_KIND);

        bag.putString("A_Compno",  A_Compno);
        bag.putString("A_Sales_no", A_Sales_no);
        bag.putString("A_edit", "N");

        intent.putExtras(bag);

        startActivity(intent);
    }


    public void table_fun(View v) {
    }


    public void http_ck(View v) {

        Intent intent = new Intent();
        intent.setClass(this, http_test.class);
        startActivity(intent);
    }

    public void test_ck(View v) {

    }


    //black_h
    public void black_h(View v) {
        // Go back to the login screen by starting it as a new activity.
        Intent intent = new Intent();
        intent.setClass(this, ActivityLogin.class);
        startActivity(intent);
    }

    ///db 更新區段/////////////////////
    //////////////
    public void db_update(View v) {
        startDownload();
    }


    private void startDownload() {
        // Re-read the address so a change made in the settings screen applies; even the app
        // download needs it set.
        db_addr=settings.getString("db_addr", "");
        if(db_addr.trim().equals(""))
        {    msg.show(MainActivity.this, "請先至「下載設定」");

        }
        else{
            // E.g. for the database row: db_addr trimmed plus "/N287.db"; for the app row the
            // fixed address plus "app-debug.apk".
            String url = down_url.trim() +down_file_name_exe ;
            if (!hasPermission()) {
                // Without permission only a request is made; onRequestPermissionsResult starts the
                // download later from the same fields.
                needCheckPermission();
            } else {
                new DownloadFileAsync().execute(url);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                // Horizontal, non-cancelable progress dialog for id 1, filled by
                // DownloadFileAsync.onProgressUpdate.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Downloading.......");
                mProgressDialog.setMessage("Downloading.......");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;

            default:
                return null;
        }
    }

    /**
     * Copies the downloaded ctl_n287_ver.txt to n287_ver.txt, adding a newline after each line;
     * onCreate reads n287_ver.txt for the app row label. Any I/O error is ignored and the result
     * is always an empty string.
     */
    public String  write_ver(String i_filepath,String i_filename,String msg)
    {
        try
        {
            FileReader mFileReader = new FileReader(Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/"+"ctl_n287_ver.txt");
            BufferedReader mBufferedReader  = new BufferedReader(mFileReader) ;
            //宣告一字串來儲存讀取出來的資料
            String mTextLine = mBufferedReader.readLine();
            String mReadText = "";
            while(mTextLine != null) {

                mReadText += mTextLine+"\n";
                mTextLine = mBufferedReader.readLine();
            }
            mBufferedReader.close();
            FileWriter mFileWriter = new FileWriter(Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/"+"n287_ver.txt");
            mFileWriter.write(mReadText);
            mFileWriter.close();
       }
        catch(Exception e)
        {
       }

        return "";
    }

    public String  write_apk(String i_filepath,String i_filename,String msg)
    {
       // Start a version-file refresh first; it runs asynchronously and does not delay the install
       // below.
       auto_updete();
        String fileName = Environment.getExternalStorageDirectory()+"/ctl_app_temp/app-debug.apk";

        // Only an archive signed like the running app is handed to the installer; otherwise a
        // toast is shown and nothing is installed.
        if (!isSignedLikeThisApp(fileName)) {
            Toast.makeText(this, "下載app-debug.apk異常", Toast.LENGTH_SHORT).show();
            return "";
        }

        Uri uri = Uri.fromFile( new File(fileName));

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // NEW_TASK lets the installer run as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        startActivity(intent);

        return "";
    }

    /**
     * True only when the archive parses, has this app's package name, carries at least one
     * signature, and its signature array equals the installed one element by element in order; any
     * exception gives false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            return archiveSigs != null && archiveSigs.length > 0
                    && Arrays.equals(archiveSigs, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    public String  write_sd(String i_filepath,String i_filename,String msg1)
    {       String data="q1";
        try {
            // Source is the downloaded file, e.g. external storage + "/ctl_app_temp/" + "N287.db".
            File f1 = new File(Environment.getExternalStorageDirectory().getPath() + i_filepath +i_filename);
            // An over-large file length makes parseInt throw; the catch below skips the copy.
            int f1_size = Integer.parseInt(String.valueOf(f1.length()));
            InputStream is = new FileInputStream(f1);

            //檔案過小視為下載不完整，不覆寫資料庫
            if(f1_size>=20000000    || down_kind.trim().equals("db_zang") ) {
                //write file to device; zang.db is not replaced under this screen's open connection
                helper.close();
                // Overwrites the database file named by DB_PATH, which the click handler set to
                // match down_kind.
                OutputStream os = new FileOutputStream(DB_PATH);

                byte[] buffer = new byte[1024];
                int length;
                // Copy in 1 KB chunks until read returns no more bytes.
                while ((length = is.read(buffer)) > 0) {
                      os.write(buffer, 0, length);
                }
                os.flush();
                os.close();
            }
            else      //data未寫入正常
            {  msg.show(MainActivity.this, "下載"+i_filename+"異常，但仍可正常執行");
            }
            is.close();
        } catch (Exception e) {
        }
        // Reopen outside the try so db is valid again even when the copy failed after the helper
        // was closed.
        db = helper.getWritableDatabase();

        return data;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///以下是ftp資料庫回傳 //////////////////////////////////////
    public FTPClient mFTPClient = null;
    /**
     * Created on the main thread, so messages run there. Message 1 arrives after a successful FTP
     * login and starts a new thread for the upload, because network I/O is not allowed on the main
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    new Thread(new Runnable() {
                        public void run() {
                            // ftpUpload reads zang.db from the app's database directory and stores
                            // it remotely as zang.db.
                            ftpUpload(Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/", "zang.db", "", getApplicationContext());
                        }
                    }).start();
                    break;
                default:

                    break;
            }
        }
    };

    public boolean ftpConnect(String host, String username, String password, int port) {

        try {
            // Connect first; login, binary mode and passive mode are set only after a positive
            // reply code.
            mFTPClient.connect(host, port);
            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
                boolean status = mFTPClient.login(username, password);
                // Binary mode keeps the SQLite file's bytes unchanged during transfer.
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFTPClient.setBufferSize(1024);

                // Passive mode lets the client open the data connection itself.
                mFTPClient.enterLocalPassiveMode();
                // Returns the login result; a negative server reply falls through to false without
                // logging in.
                return status;
            }
        } catch (Exception e) {
            CharSequence text = "" + e;
            int duration = Toast.LENGTH_SHORT;
            // Showing a Toast here needs a Looper on the calling thread, which FTP_db prepares.
            Toast toast = Toast.makeText(getApplicationContext(), text, duration);
            toast.show();
        }
        return false;
    }

    /**
     * Needs mFTPClient to be connected and logged in by ftpConnect first; returns storeFile's
     * result, or false on an exception.
     */
    public boolean ftpUpload(String srcFilePath, String desFileName, String desDirectory,
                             Context context) {
        boolean status = false;
        try {
            File f1 = new File(this.getDatabasePath("zang.db").getPath());  //頭此抓原始zang資料
            FileInputStream srcFileStream = new FileInputStream(f1);
            status = mFTPClient.storeFile("zang.db", srcFileStream);
            srcFileStream.close();

        } catch (Exception e) {
            final CharSequence text = "" + e;
            final int duration = Toast.LENGTH_SHORT;
            runOnUiThread(new Runnable() {  // this thread has no looper
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(),text, duration);
                    toast.show();
                }
            });
        }
        // Disconnect after every attempt, success or failure, so each upload needs a fresh FTP_db
        // call.
        ftpDisconnect();

        return status;
    }

    public boolean ftpDisconnect() {
        try {
            // True only if both logout and disconnect complete; any exception gives false.
            mFTPClient.logout();
            mFTPClient.disconnect();

            return true;
        } catch (Exception e) {
        }
        return false;
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////




       //DB由FTP回傳////////// ///////////////////////////////////////
    public void FTP_db() {
        // A new client for each upload; the connect runs on a worker thread because network calls
        // cannot run on the main thread.
        mFTPClient = new FTPClient();

        new Thread(new Runnable() {
            public void run() {
                // Looper.loop below keeps this thread alive to display the toast, and the thread
                // does not end afterwards.
                Looper.prepare(); // ftpConnect toasts a failed connection on this thread
                if (ftpConnect("www.acme.example", "FTP_USER", "FTP_PASSWORD", 1566) == true) {
                    Message msg = new Message();
                    msg.what = 1;
                    // Hand off to mHandler, which starts the upload on another thread.
                    mHandler.sendMessage(msg);
                    Toast.makeText( MainActivity.this, "DB回傳ACME成功", Toast.LENGTH_SHORT).show();
                    Looper.loop();
                } else {
                    Toast.makeText( MainActivity.this, "FTP登入失敗", Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }
        }).start();

    }

    ///////////////////////////////////////////////////////////////////////
        public void auto_updete() {

            // Only after the permission check and with a network: make sure n287_ver.txt exists,
            // then fetch ctl_n287_ver.txt; its task's onPostExecute calls write_ver.
            if (!hasPermission()) {
                needCheckPermission();
            } else {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {


                    File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/" +"n287_ver.txt");
                    // Creates an empty version file if missing; if the ctl_app_temp folder is
                    // absent the FileWriter fails and the error is ignored.
                    if (!dir.exists()) {
                        try {
                            FileWriter mFileWriter = new FileWriter(Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/"+"n287_ver.txt");
                            mFileWriter.close();
                        }
                        catch (Exception e) {
                        }

                    }

                    String http_addr = "http://www.acme.example/eng/ctl_n287_ver.txt";
                    new Ver_DownloadFileAsync().execute(http_addr);
                }
                else
                {msg.show(this, "請先連結網路");
                }
            }   //if (!hasPermission())
        }  //auto_updete

    public void get_file_date(View v) {
        }

    public void out_db(View v) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
    }

    public String  out_sd_db(String i_filepath,String i_filename,String msg)
    {       String data="q1";
        try {
            // Copies the live zang.db out to ctl_app_temp/zang.db on external storage; errors are
            // ignored, and the folder must already exist.
            String DB_PATH_zang =this.getDatabasePath("zang.db").getPath();

            File f1 = new File(DB_PATH_zang);   //頭此抓原始zang資料
            InputStream is = new FileInputStream(f1);
            //write file to device
            OutputStream os = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/"+"zang.db");
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            os.flush();
            os.close();
            is.close();
        } catch (Exception e) {
        }

        return data;
    }

    /////////////////////////download file/////////////////////////////////////////////////////////////////////////////////////

    public class DownloadFileAsync extends AsyncTask<String, String, String>{
        /**
         * Downloads one file to ctl_app_temp, showing dialog 1. doInBackground returns null on
         * success or the exception text on failure, and onPostExecute uses that to choose between
         * an error message and the down_kind step. Set the down_ fields before execute(), since
         * they are read on the worker thread.
         */
        private String tfile;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showDialog(1);
        }

        @Override
        public String doInBackground(String... urls) {
            try {

                URL url = new URL(urls[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                String i_filepath="/ctl_app_temp";
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getPath() + i_filepath);
                // Create the folder on first use, because FileOutputStream fails if it is missing.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // Saved under down_file_name_ok, which can differ from the URL part: row 0
                // requests "/N287.db" but writes "N287.db".
                tfile = Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/" +down_file_name_ok;
                // Total size reported by the server and used as the divisor for progress.
                int lengthoffile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(tfile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lengthoffile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception ex) {
                return "" + ex;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        public void onPostExecute(String error) {
            // Dismiss before checking the outcome so the dialog closes on both success and
            // failure.
            dismissDialog(1);
            if (error != null) {   // the download failed: the file is not copied
                msg.show(MainActivity.this, error);
                return;
            }

            // Both database kinds go through write_sd, which copies to DB_PATH; "app" goes through
            // the signature check and installer.
            if(down_kind.equals("db"))
            write_sd("/ctl_app_temp/","N287.db","hello11");

            if(down_kind.equals("app"))
            {
                write_apk("/ctl_app_temp","sd.txt","hello11");
            }

            if(down_kind.equals("db_zang"))
            {
                write_sd("/ctl_app_temp/","zang.db","hello11");
            }
        }
    }
    ///////////////---------------------------





    //////////////////////////////////////////////////////////////////

    public class Ver_DownloadFileAsync extends AsyncTask<String, String, String>{
        /**
         * Fetches the version file to the fixed name ctl_n287_ver.txt with no dialog or progress.
         * Exceptions are swallowed and null is always returned, so onPostExecute always runs
         * write_ver on whatever file is present.
         */
        private String tfile;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... urls) {
            try {

                URL url = new URL(urls[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                String i_filepath="/ctl_app_temp";
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getPath() + i_filepath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                tfile = Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/" +"ctl_n287_ver.txt";
                int lengthoffile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(tfile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception ex) {}

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        public void onPostExecute(String unused) {
            write_ver("/ctl_app_temp","sd.txt","hello11");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    //start _runtime Permission 內容/////////////////////////////////////////////////////////////////////////////
    // Requests the storage permission on Marshmallow and above
    private boolean needCheckPermission() {
        // On API 23 and above, requests write access with code 200, which
        // onRequestPermissionsResult matches. The return value only says whether a request was
        // made.
        boolean isMarshmallow = false;
        // In case it is Marshmallow (API level 23) or above, we need to request permission
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isMarshmallow = true;
            //define permissions array
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            //request permission
            int permsRequestCode = 200;
            requestPermissions(permissions, permsRequestCode);
        }
        return isMarshmallow;
    }

    @Override
    protected void onDestroy() { super.onDestroy(); }

    private final String PERMISSION_WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private boolean hasPermission() {
        boolean res=false;
        // Below API 23 the permission is granted at install time, so it counts as held.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            res=ActivityCompat.checkSelfPermission(this,
                    PERMISSION_WRITE_STORAGE)==PackageManager.PERMISSION_GRANTED;
        }
        else res=true;
        return res;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean storagePermissionGranted = false;
        // Only a grant for code 200 continues; the URL is rebuilt from the current down_ fields
        // and DownloadFileAsync starts, whichever caller made the request.
        if (requestCode == 200 && grantResults.length > 0) {
            storagePermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (storagePermissionGranted) {
                String url = down_url.trim() +down_file_name_exe ;
                new DownloadFileAsync().execute(url);
            }
        }
    }
    //*end of runtime_permission////////////////////////////////////////////////////////////////

    class ExpandableAdapter extends BaseExpandableListAdapter{
        /**
         * Adapter over one list of group maps keyed "group" and a parallel list of child lists
         * keyed "child", where childs is indexed by group position. Ids are plain positions and
         * hasStableIds is false.
         */
        List<List<Map<String,String>>> childs;
        List<Map<String, String>> groups;
        private Context context;
        public ExpandableAdapter(Context context,List <Map<String,String>> groups,List<List<Map<String,String>>> childs){
            this.groups=groups;
            this.childs=childs;
            this.context=context;
        }


        //取得與指定的索引相關的項目
        public Object getChild(int groupPosition, int childPosition) {
            return childs.get(groupPosition).get(childPosition);
        }

        //取得子項目的id
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        //取得指定索引與子項目相關的視圖
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Inflate a new row for each call and set its text from the child map's "child" value.
            String text = ((Map<String,String>) getChild(groupPosition, childPosition)).get("child");
            LinearLayout linearLayout = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.child, null);
            TextView tv = (TextView)linearLayout.findViewById(R.id.child_tv);
            tv.setText(text);

            return linearLayout;
        }
        // 取得群組中子項目的計數。
        public int getChildrenCount(int groupPosition) {
            // Size of the child list at that group position; onCreate builds one list of five.
            return childs.get(groupPosition).size();

        }
        // 與指定的群組位置相關的項目
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        //取得群組計數
        public int getGroupCount() {
            return groups.size();
        }

        //取得指定項目的id
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        //取得與指定索引相關的視圖。
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            // Group label comes from the map's "group" value, placed in a newly inflated row.
            String text = groups.get(groupPosition).get("group");
            LinearLayout linearLayout = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.group, null);
            TextView textView = (TextView)linearLayout.findViewById(R.id.group_tv);
            textView.setText(text);
            return linearLayout;
        }

        //取得項目是否有穩定的id。
        public boolean hasStableIds() {
            return false;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable or the child click listener in onCreate would never
            // fire.
            return true;
        }

    }

}
