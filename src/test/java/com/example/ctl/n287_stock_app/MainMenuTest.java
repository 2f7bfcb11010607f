/*
 * Tests of MainActivity, started directly with company and sales-number extras. Its buttons open
 * the order, search, connection-test and login screens, and the purchase kinds depend on the sales
 * number. The expandable settings list checks setup, rights and the network before opening a
 * screen. One test seeds app_stock to show that opening an order screen prunes old uploaded orders
 * and records the day in the preferences.
 */
package com.example.ctl.n287_stock_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.ExpandableListView;

import org.junit.Test;

import java.util.Calendar;

public class MainMenuTest extends AppHarness {

    static MainActivity main(String compno, String salesNo) {
        return start(MainActivity.class, extras("A_Compno", compno, "A_Sales_no", salesNo));
    }

    /** Taps item index of the 資料庫設定 list. */
    static void menu(MainActivity main, int index) {
        ExpandableListView list = main.findViewById(R.id.exlist);
        // The child rows exist only while group 0 is expanded, and idle lets the list lay them
        // out.
        list.expandGroup(0);
        idle();
        // The group header takes position 0, so item index sits at list position index + 1; the id
        // argument passes index itself.
        list.performItemClick(list.getChildAt(index + 1), index + 1, index);
        idle();
    }

    static String daysAgo(int days) {
        // Uses the device clock and the app's own formatter, so dates stay relative to the day of
        // the run; daysAgo(0) is today in yyyy-MM-dd.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        return app_ctl_fun.setDateFormat(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void orderButtonsOpenTheOrderScreenWithTheirKind() {
        MainActivity main = main("8888", "8999");
        assertEquals("北辰庫存天師(行動版)", text(main, R.id.textView21));
        // Each button label is paired with the s_kind extra its order screen receives.
        String[][] buttons = {{"銷貨", "A"}, {"銷退", "2"}, {"進貨", "1"}, {"進退", "B"}};
        for (String[] button : buttons) {
            // next consumes each started intent, so the loop follows exactly one screen per
            // button.
            click(main, button[0]);
            ActivitySales sales = next(main, ActivitySales.class);
            assertEquals(button[1], sales.getIntent().getStringExtra("s_kind"));
            assertEquals("8888", sales.getIntent().getStringExtra("A_Compno"));
        }
        click(main, "訂單查詢");
        next(main, sale_order_search.class);
        click(main, "連線測試");
        next(main, http_test.class);
        click(main, "登出");
        next(main, ActivityLogin.class);
    }

    @Test
    public void purchaseKindsAreForSalesNumber8999Only() {
        // With a sales number other than 8999, neither purchase button starts a screen.
        MainActivity main = main("0000", "S01");
        for (String button : new String[]{"進貨", "進退"}) {
            click(main, button);
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals("權限不足", toast());
        }
    }

    @Test
    public void enteringAnOrderScreenDeletesOldUploadedOrdersOnceADay() {
        // Three orders: uploaded three and two days ago, and not uploaded five days ago.
        order("0000", "A1", daysAgo(3), "A", "C1", "Y");
        order("0000", "A2", daysAgo(2), "A", "C1", "Y");
        order("0000", "A3", daysAgo(5), "A", "C1", "N");
        MainActivity main = main("0000", "S01");
        click(main, "銷貨");
        Cursor left = zang().rawQuery("select order_no from app_stock order by order_no", null);
        // Only A1 goes: it is uploaded and old enough, A2 is uploaded but newer, and A3 is kept
        // because it is not uploaded.
        assertEquals(2, left.getCount());
        left.moveToFirst();
        assertEquals("A2", left.getString(0));
        assertEquals(daysAgo(3), app().getSharedPreferences("MyPrefsFile", 0).getString("save_now_date", ""));

        // A4 would qualify, but it survives the second button, so the pruning does not run again
        // on the same day.
        order("0000", "A4", daysAgo(4), "A", "C1", "Y");
        click(main, "銷退");
        assertEquals(3, zang().rawQuery("select * from app_stock", null).getCount());
    }

    @Test
    public void settingsItemOpensWebSetWhichSavesAndShowsTheAddresses() {
        MainActivity main = main("0000", "S01");
        // Item 2 of the list opens web_set here.
        menu(main, 2);
        web_set settings = next(main, web_set.class);
        type(settings, R.id.db_addr, "http://127.0.0.1:1");
        type(settings, R.id.app_addr, "http://127.0.0.1:2");
        type(settings, R.id.up_addr, "http://127.0.0.1:3");
        click(settings, "儲存");
        // Saving finishes the screen; a new instance then reads the three addresses back from
        // storage.
        assertTrue(settings.isFinishing());
        web_set again = start(web_set.class, null);
        assertEquals("http://127.0.0.1:1", text(again, R.id.db_addr));
        assertEquals("http://127.0.0.1:2", text(again, R.id.app_addr));
        assertEquals("http://127.0.0.1:3", text(again, R.id.up_addr));
    }

    @Test
    public void listItemsCheckNetworkAddressAndRights() {
        MainActivity main = main("0000", "S01");
        // With no addresses saved yet, item 0 asks for the download settings first.
        menu(main, 0);
        assertEquals("請先至「下載設定」", toast());
        menu(main, 4);
        assertEquals("權限不足", toast());
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, item 2, which opened web_set above, stops with a toast and
        // starts nothing.
        shadowOf(network).setActiveNetworkInfo(null);
        menu(main, 2);
        assertEquals("未連結網路", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
