/*
 * Runs the login screen of the stock app. It restores the remembered login and company choice,
 * then checks typed credentials against the st_authcode table in N287.db, which is copied from the
 * assets on first login. On success it starts MainActivity with the company code and sales number
 * as extras. A separate update path chains three steps: Ver_DownloadFileAsync fetches the remote
 * version stamp, write_ver compares it with the locally recorded stamp and offers a download, and
 * DownloadFileAsync fetches the APK behind a progress dialog. write_apk then records the new stamp
 * and opens the installer, but only when the APK's signatures match the installed app. A_Compno
 * and A_Sales_no are set by login and read again wherever MainActivity is started.
 */
package com.example.ctl.n287_stock_app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.apache.commons.net.ftp.FTPClient;

public class ActivityLogin extends AppCompatActivity {

    private TextView ap_link;
    private TextView sh_info;
    public Intent intent;
    private EditText eduserid, edpasswd;
    private RadioButton Rd1, Rd2;
    private CheckBox ck1;
    /**
     * Set by the update dialog's confirm button before DownloadFileAsync runs; down_file_name_ok
     * names the saved file under ctl_app_temp, and down_kind chooses what onPostExecute does with
     * it.
     */
    public String down_url, down_file_name_exe, down_file_name_ok, down_kind;
    private pc_n287_db pcheper;
    public String uid;
    public String pw;
    public String comp_kind;
    /**
     * Holds the remembered login under the keys Acct, Pw, comp_kind and save_in; login writes it
     * and onCreate reads it.
     */
    private SharedPreferences settings;
    private final String PERMISSION_WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PREFS_NAME = "MyPrefsFile";

    public FTPClient mFTPClient = null;
    /**
     * Created by onCreateDialog(1) when onPreExecute calls showDialog(1), so it exists before the
     * first progress update reaches onProgressUpdate.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Company code and sales number handed to MainActivity; both stay empty until a successful
     * login sets them, and write_ver forwards whatever they hold.
     */
    public String A_Compno = "", A_Sales_no = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        MyApplication.getInstance().addActivity(this);
        intent = new Intent(this, MainActivity.class);
        // Helper for N287.db at version 1; login queries through it after making sure the database
        // file exists.
        pcheper = new pc_n287_db(this, "N287.db", null, 1);
        Rd1 = (RadioButton) findViewById(R.id.rd1);
        Rd2 = (RadioButton) findViewById(R.id.rd2);
        eduserid = (EditText) findViewById(R.id.userid);
        edpasswd = (EditText) findViewById(R.id.passwd);
        ap_link = (TextView) findViewById(R.id.ap_link);
        sh_info = (TextView) findViewById(R.id.textView39);
        ck1 = (CheckBox) findViewById(R.id.ck1);

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#3B3B3B"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);


        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        uid = settings.getString("Acct", "");
        pw = settings.getString("Pw", "");
        comp_kind = settings.getString("comp_kind", "");

        // Only the two known company codes select a radio button; an empty or other stored value
        // leaves both unchecked, so login leaves A_Compno unchanged until the user picks one.
        if (comp_kind.equals("0000")) {
            Rd1.setChecked(true);
        }
        if (comp_kind.equals("8888")) {
            Rd2.setChecked(true);
        }
        Boolean save_in = settings.getBoolean("save_in", false);
        eduserid.setText(uid);
        edpasswd.setText(pw);
        ck1.setChecked(save_in);


        // Reads the physical display metrics for the info line; only width, height and densityDpi
        // end up on screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int Width = dm.widthPixels;
        int Height = dm.heightPixels;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        float scaledDensity = dm.scaledDensity;
        int dpi = dm.densityDpi;

        // densityDpi is an int printed through Float.toString, so 480 shows as 480.0.
        sh_info.setText("螢幕解析度 寬=" + Integer.toString(Width) + " 高=" + Integer.toString(Height) + " dpi=" +
                Float.toString(dpi));

    }

    public void app_link(View v) {

        // Hands the APK link to whichever app handles ACTION_VIEW for an http URI, usually a
        // browser.
        Uri uri = Uri.parse("http://update-host.example/eng/app-debug.apk");
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(i);

    }

    public void black_ck(View v) {
        MyApplication.getInstance().exit();
    }

    /**
     * Reads the form, ensures the database file exists, looks the user up, then saves or clears
     * the remembered login per the checkbox before deciding between MainActivity and a failure
     * alert.
     */
    public void login(View v) {

        uid = eduserid.getText().toString();
        pw = edpasswd.getText().toString();

        // DB_SC is the parent folder that must exist before FileOutputStream can create DB_PATH;
        // mkdir creates only this last level.
        String DB_SC = "/data/data/com.example.ctl.n287_stock_app/databases/";
        String DB_NAME = "N287.db";
        String DB_PATH = this.getDatabasePath(DB_NAME).getPath();

        // Copy the bundled database out of the assets on first use
        File file = new File(DB_PATH);
        if (!file.exists()) {
            try {
                File dir = new File(DB_SC);
                if (!dir.exists()) dir.mkdir();
                // Copies in 1 KB chunks until read returns -1 at end of stream; any failure is
                // only printed and the method goes on to the query.
                InputStream is = this.getBaseContext().getAssets().open(DB_NAME);
                OutputStream os = new FileOutputStream(DB_PATH);

                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);

                }

                os.flush();
                os.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Both sides are trimmed, the input with trim() and the stored columns with rtrim, so
        // stored "S01  " still matches typed " S01".
        Cursor c = pcheper.getReadableDatabase().query("st_authcode", null, "rtrim(authname)=? and rtrim(authpassword)=? ", new String[]{uid.trim(), pw.trim()}, null, null, null);

        int rows_num = c.getCount();


        // Save UserData********************************************************
        if (ck1.isChecked()) {
            // With the box ticked the typed values are stored as entered, untrimmed; comp_kind is
            // written only if a radio button is checked, otherwise the earlier value stays.
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Acct", uid);
            editor.putString("Pw", pw);
            if (Rd1.isChecked()) {
                editor.putString("comp_kind", "0000");
            }
            if (Rd2.isChecked()) {
                editor.putString("comp_kind", "8888");
            }
            editor.putBoolean("save_in", ck1.isChecked());
            editor.commit();     //Apply the edits!
        } else {

            // Unticking clears every remembered value, so onCreate shows an empty form next time.
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Acct", "");
            editor.putString("Pw", "");
            editor.putString("comp_kind", "");
            editor.putBoolean("save_in", false);
            editor.commit();     //Apply the edits!
        }

        //*********************************************************************
        c.moveToFirst();

        // moveToFirst above puts the cursor on the first match, and this guard avoids reading from
        // an empty result; with duplicate matches only the first row's authname is used.
        if (rows_num != 0) {
            A_Sales_no = c.getString(c.getColumnIndex("authname"));
        }
        c.close();
        // Access is granted for the fixed ADMIN credentials or for any matched row whose trimmed
        // authname is not 0000; a matched row with authname 0000 falls to the failure alert. The
        // ADMIN comparison is exact and untrimmed, unlike the query.
        if ((uid.equals("ADMIN") && pw.equals("PASSWORD_PLACEHOLDER")) || (rows_num != 0 && !(A_Sales_no.trim().equals("0000")) ) ) {

            if (Rd1.isChecked()) {
                A_Compno = "0000";
            }
            if (Rd2.isChecked()) {
                A_Compno = "8888";
            }

            // ADMIN's sales number is forced to ADMIN whether or not a row matched.
            if (uid.equals("ADMIN")) {
                A_Sales_no = "ADMIN";
            }

            // The same Intent object is reused across logins and write_ver, and putExtras merges
            // into the extras it already holds.
            Bundle bag = new Bundle();


            bag.putString("A_Compno", A_Compno);
            bag.putString("A_Sales_no", A_Sales_no);
            intent.putExtras(bag);
            startActivity(intent);

        } else {

            new AlertDialog.Builder(this).setTitle("登入").setMessage("登入失敗")
                    .setPositiveButton("OK", null).show();
        }

    }

    /**
     * Compares the downloaded stamp in ctl_n287_ver.txt with the local one in n287_ver.txt, then
     * either shows the update dialog or goes straight to MainActivity. A missing file or an
     * unparsable stamp throws into the empty catch, so neither opens; the return value is an empty
     * string.
     */
    public String write_ver(String i_filepath, String i_filename, String msg) {

        try {
            FileReader mFileReader;
            BufferedReader mBufferedReader;

            mFileReader = new FileReader(Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/n287_ver.txt");
            mBufferedReader = new BufferedReader(mFileReader);
            String mReadText = "";
            String mTextLine = mBufferedReader.readLine();
            while (mTextLine != null) {
                mReadText += mTextLine + "\n";
                mTextLine = mBufferedReader.readLine();
            }
            FileReader ctl_mFileReader = new FileReader(Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/ctl_n287_ver.txt");
            BufferedReader ctl_mBufferedReader = new BufferedReader(ctl_mFileReader);
            String ctl_mReadText = "";
            String ctl_mTextLine = ctl_mBufferedReader.readLine();
            while (ctl_mTextLine != null) {
                ctl_mReadText += ctl_mTextLine + "\n";
                ctl_mTextLine = ctl_mBufferedReader.readLine();
            }

            //Close FileReader
            mFileReader.close();
            ctl_mFileReader.close();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date myDate = new Date();
            Date ctl_myDate = new Date();
            Integer date_t = 0;
            // An empty local file means no version was ever recorded and is handled like a newer
            // remote one. Both texts keep a trailing newline from the read loop; parse(String)
            // stops after the pattern, so the newline does not break parsing.
            if (mReadText.equals("")) {
                date_t = 1; //不存在新創版本

            } else {
                myDate = sdf.parse(mReadText);
                ctl_myDate = sdf.parse(ctl_mReadText);
                // Date.compareTo gives -1, 0 or 1, so date_t is 1 only when the remote stamp is
                // strictly later; equal stamps give 0 and skip the dialog.
                date_t = ctl_myDate.compareTo(myDate);

            }


            if (date_t == 1) {   //有新版本日期
                View item = LayoutInflater.from(this).inflate(R.layout.dialog_two_style, null);
                AlertDialog.Builder show_alert = new AlertDialog.Builder(this, R.style.updialog);

                show_alert.setView(item);
                final AlertDialog alertDialog = show_alert.create();

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        alertDialog.getButton(DialogInterface.BUTTON1).setTextSize(35);
                        alertDialog.getButton(DialogInterface.BUTTON1).setTextColor(Color.parseColor("#FFFFFF"));
                        alertDialog.getButton(DialogInterface.BUTTON1).setGravity(2);
                    }
                });
                alertDialog.show();


                // The custom view is attached when the dialog is shown, so these findViewById
                // calls must come after show() or they find nothing.
                Button d_ok = (Button) alertDialog.findViewById(R.id.d_ok);
                d_ok.setText("確定");


                d_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        // These fields are set before execute so onPostExecute sees down_kind
                        // "app" and passes the saved APK to write_apk.
                        down_file_name_exe = "app-debug.apk";
                        down_file_name_ok = "app-debug.apk";
                        down_kind = "app";
                        down_url = "http://update-host.example/eng/";
                        String url = "http://update-host.example/eng/app-debug.apk";
                        new DownloadFileAsync().execute(url);


                    }
                });

                Button d_cancel = (Button) alertDialog.findViewById(R.id.d_cancel);
                d_cancel.setText("稍後下載");
                d_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        // Declining continues the login with the same extras as the no-update
                        // branch below.
                        Bundle bag = new Bundle();
                        bag.putString("A_Compno", A_Compno);
                        bag.putString("A_Sales_no", A_Sales_no);
                        intent.putExtras(bag);
                        startActivity(intent);
                    }
                });

                TextView t_title = ((TextView) alertDialog.findViewById(R.id.d_title));
                t_title.setText("版本更新");
                TextView t_message = ((TextView) alertDialog.findViewById(R.id.d_message));
                t_message.setText("APP版本更新");
            } else {
                Bundle bag = new Bundle();
                bag.putString("A_Compno", A_Compno);
                bag.putString("A_Sales_no", A_Sales_no);
                intent.putExtras(bag);
                startActivity(intent);

            }


        } catch (Exception e) {

        }


        return "";
    }

    /**
     * Accepts the archive only if it parses as a package, carries this app's package name, and its
     * signature set equals the installed app's set; HashSet comparison ignores order and
     * duplicates. An archive with the same name but a different signer gives unequal sets and
     * false, as does any exception.
     */
    private boolean isOwnPackageArchive(String archivePath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs after the APK download. A file failing the signature check returns at once, leaving the
     * recorded stamp and the installer untouched. Otherwise the remote stamp is copied into
     * n287_ver.txt, so the next write_ver sees equal dates and skips the prompt, and the APK is
     * opened.
     */
    public String write_apk(String i_filepath, String i_filename, String msg) {
        String fileName = Environment.getExternalStorageDirectory() + "/ctl_app_temp/app-debug.apk";
        if (!isOwnPackageArchive(fileName)) {
            return "";
        }
        try {


            FileReader mFileReader;
            BufferedReader mBufferedReader;


            mFileReader = new FileReader(Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/ctl_n287_ver.txt");
            mBufferedReader = new BufferedReader(mFileReader);
            String mReadText = "";
            String mTextLine = mBufferedReader.readLine();

            while (mTextLine != null) {
                mReadText += mTextLine + "\n";
                mTextLine = mBufferedReader.readLine();
            }
            // FileWriter truncates n287_ver.txt, so the local stamp is replaced rather than
            // appended; if this copy fails the error is swallowed and the installer still opens.
            FileWriter mFileWriter = new FileWriter(Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/n287_ver.txt");

            mFileWriter.write(mReadText);
            mFileWriter.close();


        } catch (Exception e) {

        }


        Uri uri = Uri.fromFile(new File(fileName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");//這種資料型態可以接著打開package install.
        startActivity(intent);


        return "";
    }

    /**
     * Id 1 is the download progress bar requested by DownloadFileAsync; it is not cancelable, so
     * it stays up until onPostExecute dismisses it. Other ids yield no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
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
     * Downloads the URL passed to execute into ctl_app_temp under down_file_name_ok, reporting
     * whole percentages; doInBackground runs off the UI thread and the other callbacks run on it.
     */
    public class DownloadFileAsync extends AsyncTask<String, String, String> {
        private String tfile;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showDialog(1);
        }

        @Override
        public String doInBackground(String... aurl) {
            int count;
            try {
                // Only aurl[0] is read; the header's content length becomes the divisor for the
                // progress percentage.
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                String i_filepath = "/ctl_app_temp";
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getPath() + i_filepath);
                if (!dir.exists()) {
                    // mkdirs creates every missing folder on the path, not just the last one.
                    dir.mkdirs();
                }

                tfile = Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/" + down_file_name_ok;

                int lengthoffile = conexion.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(tfile);

                byte data[] = new byte[1024];


                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lengthoffile));
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));

        }

        @Override
        public void onPostExecute(String unused) {
            dismissDialog(1);

            if (down_kind.equals("db")) {
            }
            // An app download goes on to the signature check and installer in write_apk.
            if (down_kind.equals("app")) {
                write_apk("/ctl_app_temp", "sd.txt", "hello11");
            }

        }


    }

    /**
     * Fetches the remote version stamp into ctl_n287_ver.txt with no progress dialog, then calls
     * write_ver to compare it; write_ver is reached through this task.
     */
    public class Ver_DownloadFileAsync extends AsyncTask<String, String, String> {
        private String tfile;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... aurl) {
            int count;
            try {
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                String i_filepath = "/ctl_app_temp";
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getPath() + i_filepath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                tfile = Environment.getExternalStorageDirectory().getPath() + "/ctl_app_temp/" + "ctl_n287_ver.txt";

                int lengthoffile = conexion.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(tfile);

                byte data[] = new byte[1024];


                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }


        @Override
        public void onPostExecute(String unused) {


            // Runs on the UI thread, which write_ver needs because it may build dialogs and start
            // activities.
            write_ver("/ctl_app_temp", "sd.txt", "hello11");

        }


    }

    /**
     * Before Android 6 storage permission is granted at install, so this returns true; later
     * versions check the runtime grant.
     */
    private boolean hasPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return (ActivityCompat.checkSelfPermission(ActivityLogin.this, PERMISSION_WRITE_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);
    }

    /**
     * On Android 6 and later requests write-storage permission with code 200, which
     * onRequestPermissionsResult matches; the result says whether a request was sent, not whether
     * it was granted.
     */
    private boolean needCheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permsRequestCode = 200;

            String[] perms = {PERMISSION_WRITE_STORAGE};

            requestPermissions(perms, permsRequestCode);
            return true;
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == 200) {

            if (grantResults.length > 0

                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


            } else {


            }

        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch while a view has focus hides the soft keyboard and returns the hide result as
        // the handled flag; the default handler runs only when nothing has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            return super.onTouchEvent(event);
        }
    }

}
