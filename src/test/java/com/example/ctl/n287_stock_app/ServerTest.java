package com.example.ctl.n287_stock_app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockftpserver.core.command.CommandNames;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The downloads and uploads, against servers on this machine: the saved addresses point at
 * 127.0.0.1, and the hosts file given to the test JVM resolves the code's fixed host names here.
 */
public class ServerTest extends AppHarness {
    /**
     * Created fresh in serve and stopped in stop, so port 80 is free for the next test's bind.
     */
    private HttpServer http;
    /** What the HTTP server answers, by path; a POST to another path gets its body back. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Each entry is the request path, a space, then the body decoded as UTF-8; synchronized
     * because handler threads add entries while the test thread reads them.
     */
    private final List<String> posts = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void serve() throws Exception {
        // Port 80 matches both saved addresses; a backlog of 0 leaves the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", exchange -> {
            // The lookup comes before the method check, so a mapped path answers its stored bytes
            // even to a POST; a POST of x=1 to an unmapped path is answered with x=1.
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (exchange.getRequestMethod().equals("POST")) {
                byte[] posted = exchange.getRequestBody().readAllBytes();
                posts.add(exchange.getRequestURI().getPath() + " " + new String(posted, UTF_8));
                if (body == null) body = posted;
            }
            // A length of -1 sends no body; the tests below expect such a missing file to surface
            // in the app as a FileNotFoundException toast.
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The exact length is declared so the client reads the whole body; the
                // 20,000,000-byte database test depends on it.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the response; without it the client would wait for more
            // data.
            exchange.close();
        });
        // A cached pool lets requests overlap instead of queuing on the server's dispatcher
        // thread.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        // db_addr relies on the default HTTP port and app_addr names it; commit writes
        // synchronously, so the app reads both addresses as soon as the test starts it.
        app().getSharedPreferences("MyPrefsFile", 0).edit()
                .putString("db_addr", "http://127.0.0.1").putString("app_addr", "http://127.0.0.1:80").commit();
    }

    @After
    public void stop() {
        http.stop(0);
    }

    /**
     * The temp folder on external storage where the tests find downloaded files such as N287.db
     * and app-debug.apk.
     */
    static File temp(String name) {
        return new File(Environment.getExternalStorageDirectory(), "ctl_app_temp/" + name);
    }

    /**
     * Grants storage through Robolectric's shadow, so the app's permission check passes without
     * showing a dialog.
     */
    static void allowStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The first menu tap only requests storage; the download starts when the grant is reported. A
     * 1000-byte file is kept in the temp folder but raises the error toast and leaves N287.db
     * byte-identical, while a 20,000,000-byte file replaces it.
     */
    @Test
    public void databaseUpdateAsksForStorageAndReplacesN287OnlyWithAFullDownload() throws Exception {
        master();
        File n287 = app().getDatabasePath("N287.db");
        byte[] before = Files.readAllBytes(n287.toPath());
        files.put("/N287.db", new byte[1000]);
        MainActivity main = MainMenuTest.main("0000", "S01");
        MainMenuTest.menu(main, 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        allowStorage();
        // Calls the callback by hand, since granting the shadow permission does not call it.
        main.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> "下載N287.db異常，但仍可正常執行".equals(toast()));
        assertEquals(1000, temp("N287.db").length());
        assertArrayEquals(before, Files.readAllBytes(n287.toPath()));

        // The marker 'S' in the first byte shows that the database now holds this download's
        // bytes.
        byte[] full = new byte[20000000];
        full[0] = 'S';
        files.put("/N287.db", full);
        MainMenuTest.menu(main, 0);
        await(() -> n287.length() == 20000000);
        assertEquals('S', Files.readAllBytes(n287.toPath())[0]);
    }

    /**
     * The version file is copied even when the apk is bad. The install intent starts only on the
     * third try: first there is no archive info, then the archive's signer 0a0b differs from the
     * installed 0102, then both are 0102.
     */
    @Test
    public void appDownloadCopiesTheVersionAndInstallsOnlyAnApkSignedLikeThisApp() throws Exception {
        allowStorage();
        files.put("/eng/app-debug.apk", "not an apk".getBytes(UTF_8));
        files.put("/eng/ctl_n287_ver.txt", "2026/12/17 09:00:00\n".getBytes(UTF_8));
        MainActivity main = MainMenuTest.main("0000", "S01");
        MainMenuTest.menu(main, 1);
        await(() -> "下載app-debug.apk異常".equals(toast()));
        await(() -> temp("n287_ver.txt").length() > 0);
        assertEquals("2026/12/17 09:00:00\n", new String(Files.readAllBytes(temp("n287_ver.txt").toPath()), UTF_8));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The device's package parser is stood in for by the host: it reports the apk's signer.
        PackageManager pm = app().getPackageManager();
        // The installed package's signer, which the downloaded archive's signer is compared with.
        shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[]{new Signature("0102")};
        PackageInfo apk = new PackageInfo();
        apk.packageName = app().getPackageName();
        apk.signatures = new Signature[]{new Signature("0a0b")};
        shadowOf(pm).setPackageArchiveInfo(temp("app-debug.apk").getPath(), apk);
        // Clears the first attempt's toast, so the next await can only be met by the second
        // attempt.
        ShadowToast.reset();
        MainMenuTest.menu(main, 1);
        await(() -> "下載app-debug.apk異常".equals(toast()));
        assertNull(shadowOf(main).getNextStartedActivity());

        apk.signatures = new Signature[]{new Signature("0102")};
        MainMenuTest.menu(main, 1);
        // peek waits without consuming the intent; the get below then takes it for checking.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(temp("app-debug.apk").getPath(), install.getData().getPath());
    }

    /**
     * Four uploads: a success, a server that closes the session on STOR, a wrong password, and a
     * stopped server. The last two each end in the login-failure toast, and the count of 2 fixes
     * how many toasts the final attempt shows.
     */
    @Test
    public void faultyDatabaseIsUploadedByFtpAndARefusedLoginIsReported() throws Exception {
        UnixFakeFileSystem disk = new UnixFakeFileSystem();
        disk.add(new DirectoryEntry("/"));
        FakeFtpServer ftp = new FakeFtpServer();
        // The control port the app's uploads are expected to reach.
        ftp.setServerControlPort(1566);
        ftp.setFileSystem(disk);
        UserAccount account = new UserAccount("FTP_USER", "FTP_PASSWORD", "/");
        ftp.addUserAccount(account);
        ftp.start();
        try {
            // Saves an order, so zang.db holds data whose byte length can be compared with the
            // uploaded file.
            order("0000", "A1", "2026-12-17", "A", "C1", "N");
            byte[] zang = Files.readAllBytes(app().getDatabasePath("zang.db").toPath());
            MainActivity main = MainMenuTest.main("0000", "S01");
            MainMenuTest.menu(main, 3);
            // The FTP thread toasts after it hands the upload to the main thread, so both are awaited,
            // and the upload's logout too, before the next upload starts.
            await(() -> "DB回傳ACME成功".equals(toast())
                    && disk.exists("/zang.db") && ((FileEntry) disk.getEntry("/zang.db")).getSize() == zang.length
                    && !main.mFTPClient.isConnected());

            // The server drops the connection during the upload: the upload thread's error is shown.
            ftp.setCommandHandler(CommandNames.STOR, (command, session) -> session.close());
            // Clears the earlier success toast, so the await below can only be met by this
            // attempt.
            ShadowToast.reset();
            MainMenuTest.menu(main, 3);
            // Both toasts appear: the success message still shows even though the upload thread
            // reports the dropped connection.
            await(() -> ShadowToast.showedToast("DB回傳ACME成功")
                    && ShadowToast.showedToast("org.apache.commons.net.ftp.FTPConnectionClosedException: Connection closed without indication."));

            // The stored account no longer matches the credentials the app sends, so the login is
            // refused.
            account.setPassword("changed");
            ShadowToast.reset();
            MainMenuTest.menu(main, 3);
            await(() -> "FTP登入失敗".equals(toast()));

            // With no server listening, the connection fails and is reported the same way as a
            // refused login.
            ftp.stop();
            ShadowToast.reset();
            MainMenuTest.menu(main, 3);
            await(() -> "FTP登入失敗".equals(toast()));
            assertEquals(2, ShadowToast.shownToastCount());
        } finally {
            // Stops the server even when an assertion fails, so the port is free for later tests.
            ftp.stop();
        }
    }

    /**
     * The served zang.db comes from a fresh DBConn database with one row R1. For company 0000 and
     * user CTL, menu item 4 replaces local zang.db, so A1 is gone. Once the file is removed, the
     * 404 gives the failure toast and the local rows R1 and A2 stay.
     */
    @Test
    public void problemDatabaseIsRestoredOverZangForCtlOnlyAndAFailedDownloadLeavesIt() throws Exception {
        allowStorage();
        DBConn saved = new DBConn(app(), "saved.db");
        saved.getWritableDatabase().execSQL("insert into app_stock (s_no, compno, order_no, barcode, kind) values (1, '0000', 'R1', '471001', 'A')");
        saved.close();
        files.put("/zang.db", Files.readAllBytes(app().getDatabasePath("saved.db").toPath()));
        MainActivity main = MainMenuTest.main("0000", "CTL");
        order("0000", "A1", "2026-12-17", "A", "C1", "N");
        // Joins order numbers with spaces; rows R1 then A2 give "R1 A2".
        String orders = "select group_concat(order_no, ' ') from app_stock";
        MainMenuTest.menu(main, 4);
        // Waits for the progress dialog to close, which marks the end of the restore.
        await(() -> !dialog().isShowing());
        assertEquals("R1", DatabaseUtils.stringForQuery(zang(), orders, null));

        files.remove("/zang.db");
        order("0000", "A2", "2026-12-17", "A", "C1", "N");
        MainMenuTest.menu(main, 4);
        await(() -> String.valueOf(toast()).startsWith("java.io.FileNotFoundException"));
        assertEquals("R1 A2", DatabaseUtils.stringForQuery(zang(), orders, null));
    }

    /**
     * An empty db_addr stops the upload with the settings prompt, and an order with no rows asks
     * for input. A saved order is posted twice: a reply without the success text shows the
     * duplicate message and keeps column 7 at N; a reply containing it shows success, finishes the
     * screen, sets Y and drops the order from the search list.
     */
    @Test
    public void orderUploadPostsTheOrderAndLocksItOnlyWhenTheServerAddsIt() throws Exception {
        new SalesTest().masterData();
        app().getSharedPreferences("MyPrefsFile", 0).edit().putString("db_addr", "").commit();
        ActivitySales sales = SalesTest.orderFor("A", "C1");
        SalesTest.scan(sales, "471001");
        click(sales, "上傳");
        assertEquals("請先至「下載設定」", toast());
        app().getSharedPreferences("MyPrefsFile", 0).edit().putString("db_addr", "http://127.0.0.1").commit();
        click(SalesTest.orderFor("A", "C1"), "上傳");
        assertEquals("請先輸入資料", toast());

        // The order created by masterData: today's prefix plus sequence 0001.
        String order = SalesTest.TODAY + "0001";
        sale_order_search search = OrderSearchTest.searchScreen();
        ListView list = OrderSearchTest.search(search, 0, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        sales = next(search, ActivitySales.class);
        // The reply lacks the success text, which the app reports as a duplicate upload.
        files.put("/N287_json.aspx", "資料新增失敗".getBytes(UTF_8));
        click(sales, "上傳");
        click(dialog().findViewById(R.id.d_ok));
        await(() -> dialogText().equals("資料上傳: 『資料上傳重覆』"));
        click(dialog().findViewById(R.id.d_ok));
        assertFalse(sales.isFinishing());
        assertEquals("N", SalesTest.rows(order).getString(7));

        // The success text sits after a leading line, so the app must find it anywhere in the
        // reply.
        files.put("/N287_json.aspx", "<html>\n資料新增成功".getBytes(UTF_8));
        click(sales, "上傳");
        assertEquals("上傳設定", ((TextView) dialog().findViewById(R.id.d_title)).getText().toString());
        ((RadioButton) dialog().findViewById(R.id.rad2)).setChecked(true);
        // Confirms the upload with the second radio option chosen.
        click(dialog().findViewById(R.id.d_ok));
        await(() -> dialogText().equals("資料上傳: 『資料上傳成功』"));
        click(dialog().findViewById(R.id.d_ok));
        assertTrue(sales.isFinishing());
        assertEquals("Y", SalesTest.rows(order).getString(7));
        result(search, sales);
        assertEquals(0, list.getAdapter().getCount());

        // Each attempt posted once; index 1 is the accepted upload.
        assertEquals(2, posts.size());
        String posted = posts.get(1);
        assertTrue(posted, posted.startsWith("/N287_json.aspx order_data="));
        // The JSON starts after the first '='; a body such as "/N287_json.aspx order_data={...}"
        // yields the object.
        JSONObject json = new JSONObject(posted.substring(posted.indexOf('=') + 1));
        assertEquals(order, json.getString("r_stock_no"));
        assertEquals("C1", json.getString("cust_no"));
        assertEquals("2", json.getString("kind_1"));
        assertEquals("1", json.getString("kind_2"));
        assertEquals("P1", json.getJSONArray("prod_datas").getJSONObject(0).getString("prod_no"));
        assertEquals(28.0, json.getJSONArray("prod_datas").getJSONObject(0).getDouble("price"), 0);
    }

    /**
     * The screen opens showing the latest order as JSON. It sets a date through the picker and a
     * count, GETs the test page, POSTs the order, downloads /eng/N287.exe into N287.db, then
     * reports the failure when that file is gone.
     */
    @Test
    public void connectionTestScreenReachesTheSavedAppServerAndDownloadsN287() throws Exception {
        master("insert into prod_d_0000 values (1, '471001', 'P1', 'Tea', 30, 'N')");
        files.put("/app_server_test/Default.aspx", "server here".getBytes(UTF_8));
        files.put("/eng/N287.exe", "new master".getBytes(UTF_8));
        MainActivity main = MainMenuTest.main("0000", "S01");
        click(main, "連線測試");
        // The order is saved after the main menu opens but before the test screen, which shows
        // this order's JSON on start.
        order("0000", "201701050011", "2017-01-05", "A", "C1", "N");
        http_test screen = next(main, http_test.class);
        assertEquals("201701050011", new JSONObject(text(screen, R.id.show_text)).getString("r_stock_no"));
        click(screen, "日期");
        ((DatePickerDialog) dialog()).updateDate(2026, 0, 5);
        click(((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("你設定的日期為2026-1-5", text(screen, R.id.ed_date));
        click(screen, "筆數");
        assertEquals("1", text(screen, R.id.tv1));
        click(screen, "GET");
        // The served text has no newline; the screen adds one after the line it reads.
        await(() -> text(screen, R.id.show_text).equals("server here\n"));
        files.remove("/app_server_test/Default.aspx");
        // With the path unmapped, the server echoes the POST body, so the screen shows the
        // order_data form it sent.
        click(screen, "POST");
        await(() -> text(screen, R.id.show_text).startsWith("order_data={"));
        assertTrue(posts.get(0).startsWith("/app_server_test/Default.aspx order_data="));
        click(screen, "下載");
        File n287 = app().getDatabasePath("N287.db");
        // 10 bytes is the length of "new master", so the wait ends once the copy is complete.
        await(() -> n287.length() == 10);
        assertEquals("new master", new String(Files.readAllBytes(n287.toPath()), UTF_8));
        files.remove("/eng/N287.exe");
        click(screen, "下載");
        // The 404 from the removed file surfaces as a FileNotFoundException toast.
        await(() -> String.valueOf(toast()).startsWith("java.io.FileNotFoundException"));
    }
}
