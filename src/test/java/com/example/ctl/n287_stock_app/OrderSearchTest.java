/*
 * Tests of sale_order_search, reached from the main menu as user 8999 of company 0000. Two
 * spinners pick the order kind and the upload state, the search button fills the list with one row
 * per order, a row opens that order in ActivitySales, and a row toggle deletes an order that is
 * not uploaded. Orders are seeded straight into app_stock with order.
 */
package com.example.ctl.n287_stock_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

public class OrderSearchTest extends AppHarness {

    static sale_order_search searchScreen() {
        MainActivity main = MainMenuTest.main("0000", "8999");
        click(main, "訂單查詢");
        return next(main, sale_order_search.class);
    }

    static ListView search(sale_order_search screen, int kind, int state) {
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(kind);
        ((Spinner) screen.findViewById(R.id.spinner3)).setSelection(state);
        // idle lets the spinners' selection listeners run before the search reads them.
        idle();
        click(screen, "查詢");
        return screen.findViewById(R.id.list);
    }

    @Test
    public void ordersAreListedByKindAndUploadStateAndOpenForEditing() throws Exception {
        // Calls the other test class's setup directly to put products and parties into the master
        // database.
        new SalesTest().masterData();
        // A1 gets two lines and company 8888 gets an order too; with kind 0 and state 0 the list
        // shows the two A-kind orders of company 0000, so A1 counts once and the 8888 order is
        // left out.
        order("0000", "A1", "2026-12-17", "A", "C1", "N");
        order("0000", "A1", "2026-12-17", "A", "C1", "N");
        order("0000", "A2", "2026-12-17", "A", "C2", "Y");
        order("0000", "B1", "2026-12-17", "B", "V1", "N");
        order("8888", "A3", "2026-12-17", "A", "C1", "N");
        sale_order_search screen = searchScreen();
        ListView list = search(screen, 0, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("A1", text(screen, R.id.item_order));
        assertEquals("未上傳", text(screen, R.id.is_up));
        assertEquals("含稅", text(screen, R.id.textView22));
        assertEquals(1, search(screen, 0, 2).getAdapter().getCount());
        assertEquals("完成", text(screen, R.id.is_up));
        assertEquals(1, search(screen, 3, 1).getAdapter().getCount());

        list = search(screen, 0, 1);
        // Changed after the list was built, so only the order screen opened next sees the new
        // value.
        zang().execSQL("update app_stock set kind_1 = '2' where order_no = 'A1'");
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivitySales sales = next(screen, ActivitySales.class);
        assertEquals("訂單編號：A1", text(sales, R.id.text));
        // tab 1 is empty, so the screen lands on tab 2, where both rows are
        assertEquals(2, ((ListView) sales.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("C1", text(sales, R.id.e_cust_no));
    }

    @Test
    public void noOrdersSaysSoAndANotUploadedOrderIsDeletedAfterConfirming() {
        order("0000", "A1", "2026-12-17", "A", "C1", "N");
        order("0000", "A2", "2026-12-17", "A", "C2", "Y");
        sale_order_search screen = searchScreen();
        // Kind index 1 matches none of the seeded orders, so the search reports no data in the
        // app's dialog.
        search(screen, 1, 0);
        assertEquals("資料查詢:查無資料!!", dialogText());

        ListView list = search(screen, 0, 0);
        // The second row is A2, which is uploaded, so its delete toggle is disabled.
        assertFalse(list.getChildAt(1).findViewById(R.id.tb1).isEnabled());
        click(list.getChildAt(0).findViewById(R.id.tb1));
        assertEquals("訂單刪除:是否刪除此訂單 \n A1", dialogText());
        // Cancel closes the question and leaves both rows listed.
        click(dialog().findViewById(R.id.d_cancel));
        assertEquals(2, list.getAdapter().getCount());
        click(list.getChildAt(0).findViewById(R.id.tb1));
        click(dialog().findViewById(R.id.d_ok));
        assertEquals("刪除成功", toast());
        assertEquals(1, list.getAdapter().getCount());
        // The confirmed delete removes A1 from app_stock as well as from the list.
        assertEquals(1, zang().rawQuery("select * from app_stock", null).getCount());
    }
}
