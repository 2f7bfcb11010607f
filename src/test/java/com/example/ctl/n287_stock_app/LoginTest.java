/*
 * Tests of the login screen reached through the launcher intent: the company choices it shows,
 * which accounts pass, what the remember box stores, and the download and exit buttons. Accounts
 * come from the st_authcode table of the master database seeded by master, or from the admin
 * account, which works before the database file exists. A successful login is observed as the
 * MainActivity intent it starts, carrying the sales number and company code as extras.
 */
package com.example.ctl.n287_stock_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppHarness {

    /**
     * Resolves the launcher from the manifest and casts it, so a test fails if the launcher stops
     * being ActivityLogin.
     */
    private static ActivityLogin launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (ActivityLogin) Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void login(ActivityLogin login, String user, String password) {
        type(login, R.id.userid, user);
        type(login, R.id.passwd, password);
        // The button is found by its visible label, and click idles afterwards.
        click(login, "登入");
    }

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        ActivityLogin login = launch();
        assertEquals("東昇(0000)", text(login, R.id.rd1));
        assertEquals("北辰(8888)", text(login, R.id.rd2));
        assertTrue(text(login, R.id.textView39).startsWith("螢幕解析度 寬="));
        assertEquals("", text(login, R.id.userid));
    }

    @Test
    public void accountFromTheMasterDatabaseOpensTheMainMenuForTheChosenCompany() throws Exception {
        // The stored code and password carry trailing spaces while the typed ones do not; the
        // login still succeeds, and the extra carries the stored, padded code.
        master("insert into st_authcode values ('S01   ', 'pw  ')");
        ActivityLogin login = launch();
        ((RadioButton) login.findViewById(R.id.rd2)).setChecked(true);
        login(login, "S01", "pw");
        MainActivity main = next(login, MainActivity.class);
        assertEquals("北辰庫存天師(行動版)", text(main, R.id.textView21));
        assertEquals("S01   ", main.getIntent().getStringExtra("A_Sales_no"));
        // Choosing the second radio button logs in as company 8888.
        assertEquals("8888", main.getIntent().getStringExtra("A_Compno"));
    }

    @Test
    public void bundledDatabaseIsCopiedOnFirstUseAndTheAdminAccountLogsIn() throws Exception {
        ActivityLogin login = launch();
        // With no master call, the file is absent until the login copies it from the assets.
        assertFalse(app().getDatabasePath("N287.db").exists());
        login(login, "ADMIN", "PASSWORD_PLACEHOLDER");
        assertTrue(app().getDatabasePath("N287.db").length() > 0);
        MainActivity main = next(login, MainActivity.class);
        assertEquals("ADMIN", main.getIntent().getStringExtra("A_Sales_no"));
        assertEquals("東昇庫存天師(行動版)", text(main, R.id.textView21));
    }

    @Test
    public void wrongPasswordEmptyFieldsAndTheRefusedAuthnameFail() throws Exception {
        master("insert into st_authcode values ('S01', 'pw')", "insert into st_authcode values ('0000', 'pw')");
        ActivityLogin login = launch();
        // Tries in order: a wrong password, both fields empty, an account that exists in the table
        // yet is refused, and the admin account with an empty password.
        String[][] tries = {{"S01", "bad"}, {"", ""}, {"0000", "pw"}, {"ADMIN", ""}};
        for (String[] attempt : tries) {
            login(login, attempt[0], attempt[1]);
            // The user tried labels the failure; no screen may start.
            assertEquals(attempt[0], null, shadowOf(login).getNextStartedActivity());
            // This is a platform alert, not the app's own dialog layout, so its message is read
            // from android.R.id.message rather than through dialogText.
            assertEquals("登入失敗", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        }
    }

    @Test
    public void rememberSavesTheAccountAndUncheckedClearsIt() throws Exception {
        ActivityLogin login = launch();
        ((CheckBox) login.findViewById(R.id.ck1)).setChecked(true);
        ((RadioButton) login.findViewById(R.id.rd2)).setChecked(true);
        // A fresh launch afterwards reads the saved account back into both fields and sets both
        // boxes again.
        login(login, "ADMIN", "x");
        ActivityLogin again = launch();
        assertEquals("ADMIN", text(again, R.id.userid));
        assertEquals("x", text(again, R.id.passwd));
        assertTrue(((RadioButton) again.findViewById(R.id.rd2)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.ck1)).isChecked());

        ((CheckBox) again.findViewById(R.id.ck1)).setChecked(false);
        login(again, "ADMIN", "x");
        // Unchecking stores empty strings and false rather than removing the keys, so the null
        // defaults are never returned.
        SharedPreferences settings = app().getSharedPreferences("MyPrefsFile", 0);
        assertEquals("", settings.getString("Acct", null));
        assertEquals("", settings.getString("comp_kind", null));
        assertFalse(settings.getBoolean("save_in", true));
    }

    @Test
    public void appLinkOpensTheDownloadAddressInABrowser() throws Exception {
        ActivityLogin login = launch();
        click(login, "APP下載");
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the end of the address is checked, so the server part may differ.
        assertTrue(browser.getData().toString().endsWith("/eng/app-debug.apk"));
    }

    @Test
    public void backClosesEveryOpenScreen() throws Exception {
        ActivityLogin login = launch();
        login(login, "ADMIN", "PASSWORD_PLACEHOLDER");
        MainActivity main = next(login, MainActivity.class);
        // Started on its own, outside the login chain, yet it is finished too, so the exit reaches
        // screens the login did not start.
        web_set settings = start(web_set.class, null);
        click(login, "離開");
        assertTrue(login.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
    }
}
