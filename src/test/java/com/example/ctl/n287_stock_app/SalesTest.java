/*
 * Covers order entry as user 8999 of company 0000: choosing a party, scanning or searching
 * products, editing a line, moving lines between the two tabs, locking uploaded orders, dates and
 * tax types. Before each test, masterData rebuilds the master database with five products, two
 * customers, one vendor and two price-history rows; lines are read back from app_stock in zang.db,
 * ordered by _id. The helpers chain screens: orderScreen taps the menu button of a kind, orderFor
 * fills in the party and confirms, and scan adds a barcode and follows the editor it opens, if
 * any.
 */
package com.example.ctl.n287_stock_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Order entry (ActivitySales), item editing (single_sale_edit) and product search (Barode_Dialog). */
public class SalesTest extends AppHarness {
    /**
     * Order numbers start with the run day as yyyyMMdd, so the first order of the day is TODAY +
     * "0001".
     */
    static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Before
    public void masterData() throws Exception {
        // Barcode 471003 is shared by P3A and P3B, P2 carries flag Y and is refused for some
        // kinds, and the two history rows give P1 price 28 for customer C1 under kind A and 25 for
        // vendor V1 under kind 1.
        master("insert into prod_d_0000 values (1, '471001', 'P1', 'Tea', 30, 'N')",
                "insert into prod_d_0000 values (2, '471002', 'P2', 'Old cake', 20, 'Y')",
                "insert into prod_d_0000 values (3, '471003', 'P3A', 'Rice A', 50, 'N')",
                "insert into prod_d_0000 values (4, '471003', 'P3B', 'Rice B', 55, 'N')",
                "insert into prod_d_0000 values (5, '471004', 'P4', 'Milk', 40, 'N')",
                "insert into cust_0000 values (1, 'C1', 'Shop one')",
                "insert into cust_0000 values (2, 'C2', 'Shop two')",
                "insert into vend_0000 values (1, 'V1', 'Farm')",
                "insert into old_inout_0000 values ('P1', 'A', 'C1', 28)",
                "insert into old_inout_0000 values ('P1', '1', 'V1', 25)");
    }

    /**
     * Kind codes and the menu button for each; A and 2 take customers, 1 and B take vendors.
     */
    static final String[][] KINDS = {{"A", "銷貨"}, {"2", "銷退"}, {"1", "進貨"}, {"B", "進退"}};

    /** Opens the order screen of a kind from the main menu, as user 8999 of company 0000. */
    static ActivitySales orderScreen(String kind) {
        MainActivity main = MainMenuTest.main("0000", "8999");
        // Only the matching button is clicked; an unknown kind clicks nothing, and next then
        // fails.
        for (String[] k : KINDS) if (k[0].equals(kind)) click(main, k[1]);
        return next(main, ActivitySales.class);
    }

    static ActivitySales orderFor(String kind, String party) {
        ActivitySales sales = orderScreen(kind);
        type(sales, R.id.e_cust_no, party);
        // Confirming looks the party up; an unknown one only raises a toast and the screen stays
        // open.
        click(sales, "確認");
        return sales;
    }

    /** Scans a barcode; returns the item editor it opens, or null. */
    static single_sale_edit scan(ActivitySales sales, String barcode) {
        type(sales, R.id.add_bar, barcode);
        click(sales, "加入");
        // peek leaves the intent for next to consume; no started screen means the scan was
        // refused.
        if (shadowOf(sales).peekNextStartedActivity() == null) return null;
        return next(sales, single_sale_edit.class);
    }

    static Cursor rows(String order) {
        // Column indexes used by the tests: 0 prod_no, 1 qty, 2 price, 3 amount, 4 kind_1, 5
        // order_no, 6 p_memo, 7 is_up; a null order reads every line.
        Cursor rows = zang().rawQuery("select prod_no, qty, price, amount, kind_1, order_no, p_memo, is_up from app_stock"
                + (order == null ? "" : " where order_no = '" + order + "'") + " order by _id", null);
        // Moved to the first row so callers can read at once; on an empty result only getCount is
        // meaningful.
        rows.moveToFirst();
        return rows;
    }

    @Test
    public void scanAddsARowAtTheCustomersPriceAndOpensItInTheEditor() {
        ActivitySales sales = orderFor("A", "C1");
        assertEquals("Shop one", text(sales, R.id.e_cust_name));
        // C1 has a kind-A history price of 28 for P1, so the new line takes 28 rather than the
        // list price of 30.
        single_sale_edit editor = scan(sales, "471001");
        Cursor row = rows(null);
        assertEquals("P1", row.getString(0));
        assertEquals(28, row.getInt(2));
        assertEquals(TODAY + "0001", row.getString(5));
        assertEquals("471001", text(editor, R.id.p_barcode));
        assertEquals("28.0", text(editor, R.id.p_price));
        assertEquals("合計筆數 1  金額 28.0", text(sales, R.id.s_tot));
        assertEquals("訂單編號：" + TODAY + "0001", text(sales, R.id.text));
    }

    /** The product number of the row that the order list shows at position. */
    static String listedProduct(ListView list, int position) {
        // A cursor adapter's item is its cursor moved to that position.
        Cursor row = (Cursor) list.getAdapter().getItem(position);
        return row.getString(row.getColumnIndex("prod_no"));
    }

    /**
     * Clicks entry index of the latest list dialog and idles; no view is passed, only the
     * position.
     */
    static void pick(int index) {
        ((AlertDialog) dialog()).getListView().performItemClick(null, index, 0);
        idle();
    }

    @Test
    public void partyIsCheckedAndSearchedAmongCustomersOrVendors() {
        // X9 is in neither party table, so confirming reports a missing customer.
        ActivitySales sales = orderFor("A", "X9");
        assertEquals("查無客戶編號", toast());
        // The partial code C lists both customers in the search dialog.
        type(sales, R.id.e_cust_no, "C");
        click(sales, "查詢");
        assertEquals("客戶查詢", ((TextView) dialog().findViewById(R.id.d_title)).getText().toString());
        assertEquals(2, ((AlertDialog) dialog()).getListView().getCount());
        pick(1);
        assertEquals("C2", text(sales, R.id.e_cust_no));
        assertEquals("Shop two", text(sales, R.id.e_cust_name));
        // Clearing the date makes the next scan refuse, adding no line.
        type(sales, R.id.ed_date, "");
        assertNull(scan(sales, "471001"));
        assertEquals("客戶、日期不能空白", toast());

        // For kind 1 the party is a vendor, so customer code C1 is not found, and an empty code
        // lists the single vendor.
        sales = orderFor("1", "C1");
        assertEquals("查無廠商編號", toast());
        type(sales, R.id.e_cust_no, "");
        click(sales, "查詢");
        assertEquals("廠商查詢", ((TextView) dialog().findViewById(R.id.d_title)).getText().toString());
        pick(0);
        assertEquals("V1", text(sales, R.id.e_cust_no));
        assertEquals("Farm", text(sales, R.id.e_cust_name));
    }

    @Test
    public void priceComesFromThePartysHistoryForTheDirection() {
        // Kind, party, expected price: the return 2 for C1 uses C1's sales history (28), both
        // vendor kinds use V1's purchase history (25), and C2 has no history, so it gets 0.
        String[][] cases = {{"2", "C1", "28"}, {"B", "V1", "25"}, {"A", "C2", "0"}, {"1", "V1", "25"}};
        for (String[] c : cases) {
            scan(orderFor(c[0], c[1]), "471001");
            Cursor rows = zang().rawQuery("select price from app_stock where kind = ? and cust_no = ?", new String[]{c[0], c[1]});
            rows.moveToFirst();
            // The kind code labels a failed assertion.
            assertEquals(c[0], Integer.parseInt(c[2]), rows.getInt(0));
        }
    }

    @Test
    public void discontinuedProductIsRefusedForSalesAndPurchasesOnly() {
        // The last value is the expected line count for P2: refused for kinds A and 1, accepted
        // for 2 and B.
        String[][] cases = {{"A", "C1", "0"}, {"1", "V1", "0"}, {"2", "C1", "1"}, {"B", "V1", "1"}};
        for (String[] c : cases) {
            ActivitySales sales = orderFor(c[0], c[1]);
            scan(sales, "471002");
            // The refusal dialog is checked only for the refused kinds.
            if (c[2].equals("0")) assertEquals("產品狀態:此產品已停止銷售請重輸", dialogText());
            assertEquals(c[0], Integer.parseInt(c[2]),
                    zang().rawQuery("select * from app_stock where kind = ?", new String[]{c[0]}).getCount());
        }
    }

    @Test
    public void repeatScanRaisesTheQuantityForReturnsAndAddsARowOtherwise() {
        // For a return, the second scan of the same barcode raises the existing line to quantity 2
        // and amount 2 × 28 = 56 and opens that line.
        ActivitySales sales = orderFor("2", "C1");
        scan(sales, "471001");
        single_sale_edit editor = scan(sales, "471001");
        assertEquals("俢改成功", toast());
        assertEquals("2", text(editor, R.id.p_qty));
        Cursor rows = rows(null);
        assertEquals(1, rows.getCount());
        assertEquals(2, rows.getInt(1));
        assertEquals(56, rows.getInt(3));

        // For a sale, the same repeat adds a second line instead.
        sales = orderFor("A", "C1");
        scan(sales, "471001");
        scan(sales, "471001");
        assertEquals(2, zang().rawQuery("select * from app_stock where kind = 'A'", null).getCount());
        assertEquals(2, ((ListView) sales.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void sharedBarcodeGoesThroughThePickerAndUnknownBarcodeIsReported() {
        ActivitySales sales = orderFor("A", "C1");
        // A barcode missing from the products table starts no screen.
        assertNull(scan(sales, "471009"));
        assertEquals("查無貨品條碼", toast());
        type(sales, R.id.add_bar, "471003");
        click(sales, "加入");
        // The shared barcode opens the product picker screen rather than the editor.
        Barode_Dialog picker = next(sales, Barode_Dialog.class);
        ListView list = picker.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is P3B, as the check after the editor confirms.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Delivers the picker's result to the order screen, which then adds the line and opens the
        // editor.
        result(sales, picker);
        next(sales, single_sale_edit.class);
        assertEquals("P3B", rows(null).getString(0));
    }

    @Test
    public void orderNumberIsTheDateAndOneMoreThanTheDaysHighestCounter() {
        // The same day in yyyy-MM-dd, the form order_date is stored in.
        String date = TODAY.substring(0, 4) + "-" + TODAY.substring(4, 6) + "-" + TODAY.substring(6);
        // An order from today with counter 0007, of another kind and party, makes the new order
        // 0008, and both scans join that one order.
        order("0000", TODAY + "0007", date, "2", "C2", "Y");
        ActivitySales sales = orderFor("A", "C1");
        scan(sales, "471001");
        scan(sales, "471004");
        assertEquals(2, rows(TODAY + "0008").getCount());
    }

    @Test
    public void productSearchDialogAndScreenAddThePickedProduct() {
        ActivitySales sales = orderFor("A", "C1");
        type(sales, R.id.add_bar, "47100");
        click(sales, "條碼查詢");
        assertEquals("貨品查詢", ((TextView) dialog().findViewById(R.id.d_title)).getText().toString());
        // The partial barcode 47100 lists all five products.
        assertEquals(5, ((AlertDialog) dialog()).getListView().getCount());
        pick(3); // the second product of the shared barcode 471003
        next(sales, single_sale_edit.class);
        click(sales, "條碼查詢");
        pick(0); // a different product after an earlier pick
        next(sales, single_sale_edit.class);

        // With the barcode field empty, the product search screen opens on every product.
        type(sales, R.id.add_bar, "");
        click(sales, "貨品查詢");
        Barode_Dialog picker = next(sales, Barode_Dialog.class);
        ListView list = picker.findViewById(R.id.listView);
        assertEquals(5, list.getAdapter().getCount());
        type(picker, R.id.e_barcode, "Rice");
        // The name button filters by name (Rice gives 2) and the number button by product number
        // (P2 gives 1).
        click(picker, "名稱");
        assertEquals("名稱輸入： ", text(picker, R.id.textView35));
        assertEquals(2, list.getAdapter().getCount());
        type(picker, R.id.e_barcode, "P2");
        click(picker, "編號");
        assertEquals(1, list.getAdapter().getCount());
        type(picker, R.id.e_barcode, "P3");
        // After searching P3, the first row is P3A, so the lines end up P3B, P1, P3A.
        click(picker, "查詢");
        list.performItemClick(list.getChildAt(0), 0, 0);
        result(sales, picker);
        Cursor rows = rows(null);
        for (String product : new String[]{"P3B", "P1", "P3A"}) {
            assertEquals(product, rows.getString(0));
            rows.moveToNext();
        }
    }

    @Test
    public void editorSavesAmountsQuestionsHugePricesAndDeletes() {
        ActivitySales sales = orderFor("A", "C1");
        // The editor opens on the new line at its history price of 28.
        single_sale_edit editor = scan(sales, "471001");
        assertEquals("銷貨貨品維護", text(editor, R.id.textView7));
        assertEquals("一般", text(editor, R.id.kind));
        type(editor, R.id.p_qty, "3");
        type(editor, R.id.p_price, "12.5");
        // Confirming the quantity recalculates 3 × 12.5 = 37.5.
        click(editor, "數量確認");
        assertEquals("37.5", text(editor, R.id.p_amt));
        shadowOf(editor).setCurrentFocus(editor.findViewById(R.id.p_price)); // the host tracks no focus
        // 2000000 triggers a confirmation: cancel restores the stored price 28, and ok keeps it,
        // giving 3 × 2000000 = 6000000.
        type(editor, R.id.p_price, "2000000");
        click(editor, "計算金額");
        assertEquals("單價異常:是否採用 \n 2000000 元", dialogText());
        click(dialog().findViewById(R.id.d_cancel));
        assertEquals("28.0", text(editor, R.id.p_price));
        type(editor, R.id.p_price, "2000000");
        click(editor, "計算金額");
        click(dialog().findViewById(R.id.d_ok));
        assertEquals("6000000.0", text(editor, R.id.p_amt));
        type(editor, R.id.p_price, "12.5");
        click(editor, "計算金額");
        assertEquals("37.5", text(editor, R.id.p_amt));
        type(editor, R.id.p_memo, "gift");
        // Saving writes quantity, amount and memo to app_stock; result then lets the order screen
        // refresh its total.
        click(editor, "存檔");
        assertEquals("修改成功", toast());
        result(sales, editor);
        Cursor row = rows(null);
        assertEquals(3, row.getInt(1));
        assertEquals(37.5, row.getDouble(3), 0);
        assertEquals("gift", row.getString(6));
        assertEquals("合計筆數 1  金額 37.5", text(sales, R.id.s_tot));

        ListView list = sales.findViewById(R.id.list);
        // Tapping the row reopens its line in the editor with the saved quantity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        editor = next(sales, single_sale_edit.class);
        assertEquals("3", text(editor, R.id.p_qty));
        // Delete asks first; on ok the line leaves both the list and the table.
        click(editor, "刪除");
        assertEquals("單筆刪除:是否刪除 \n 471001", dialogText());
        click(dialog().findViewById(R.id.d_ok));
        assertEquals("刪除成功", toast());
        result(sales, editor);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, rows(null).getCount());
    }

    @Test
    public void rowToggleMovesRowsBetweenTabsAndTotalsCoverBoth() {
        ActivitySales sales = orderFor("A", "C1");
        scan(sales, "471001");
        scan(sales, "471004");
        ListView list = sales.findViewById(R.id.list);
        // The toggle moves P1 to the cash tab, so kind_1 becomes 2 and the first tab keeps one
        // line; the total still covers both lines, and P4 has no history for C1 and costs 0, so it
        // is 28.
        click(list.getChildAt(0).findViewById(R.id.tb1));
        assertEquals("訂單轉換:是否轉換為 \n 『現金』", dialogText());
        click(dialog().findViewById(R.id.d_ok));
        assertEquals("2", rows(null).getString(4));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("合計筆數 2  金額 28.0", text(sales, R.id.s_tot));
        click(sales, "現金");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("P1", listedProduct(list, 0));
        // Toggling on the cash tab moves P1 back, so the first tab lists both lines again.
        click(list.getChildAt(0).findViewById(R.id.tb1));
        click(dialog().findViewById(R.id.d_ok));
        assertEquals(0, list.getAdapter().getCount());
        click(sales, "一般");
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void scanOnTheCashTabShowsTabOneAndOpensTheNewRow() {
        ActivitySales sales = orderFor("A", "C1");
        ListView list = sales.findViewById(R.id.list);
        // A scan made while the cash tab shows adds the line to the first tab and opens it.
        click(sales, "現金");
        assertEquals("471001", text(scan(sales, "471001"), R.id.p_barcode));
        assertEquals(1, list.getAdapter().getCount());
        // After P1 moves to cash, a later scan of P4 makes it the first row of the first tab.
        click(list.getChildAt(0).findViewById(R.id.tb1));
        click(dialog().findViewById(R.id.d_ok));
        click(sales, "現金");
        assertEquals("471004", text(scan(sales, "471004"), R.id.p_barcode));
        assertEquals("P4", listedProduct(list, 0));
    }

    @Test
    public void uploadedOrderIsLockedOnBothScreens() {
        ActivitySales sales = orderFor("A", "C1");
        scan(sales, "471001");
        // Marks the line uploaded, then opens the order afresh with an existing order's extras so
        // the screen reads the flag.
        zang().execSQL("update app_stock set is_up = 'Y'");
        sales = start(ActivitySales.class, extras("s_order", TODAY + "0001", "s_cust_no", "C1", "s_kind", "A",
                "A_Compno", "0000", "A_Sales_no", "8999", "A_edit", "Y"));
        // The three buttons, the barcode and party fields and the tax spinner are all disabled,
        // and tapping the row starts no editor.
        for (int id : new int[]{R.id.button8, R.id.button10, R.id.button20, R.id.add_bar, R.id.e_cust_no, R.id.spinner}) {
            assertFalse(sales.findViewById(id).isEnabled());
        }
        ListView list = sales.findViewById(R.id.list);
        assertFalse(list.getChildAt(0).findViewById(R.id.tb1).isEnabled());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(sales).getNextStartedActivity());

        Cursor row = zang().rawQuery("select _id from app_stock", null);
        row.moveToFirst();
        android.os.Bundle bag = extras("s_order", TODAY + "0001", "s_cust_no", "C1", "s_kind", "A", "A_Compno", "0000", "barcode", "471001");
        bag.putInt("id1", row.getInt(0));
        // Opened directly on the line by its _id in id1, the editor disables quantity, price,
        // update and delete but keeps the memo editable.
        single_sale_edit editor = start(single_sale_edit.class, bag);
        for (int id : new int[]{R.id.q_update, R.id.bt_del, R.id.p_qty, R.id.p_price}) {
            assertFalse(editor.findViewById(id).isEnabled());
        }
        assertTrue(editor.findViewById(R.id.p_memo).isEnabled());
    }

    @Test
    public void datePickerSetsTheOrderDateUntilTheFirstRow() {
        ActivitySales sales = orderFor("A", "C1");
        // Tapping the date field opens a date picker; updateDate takes a 0-based month, so 0 is
        // January.
        click(sales.findViewById(R.id.ed_date));
        ((DatePickerDialog) dialog()).updateDate(2026, 0, 5);
        click(((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2026-01-05", text(sales, R.id.ed_date));
        assertEquals("(115年)", text(sales, R.id.show_year));
        scan(sales, "471001");
        // The order number takes the picked date instead of the run day; after the first line the
        // date field is disabled and no view labelled 日期 remains.
        assertEquals(1, rows("202601050001").getCount());
        assertFalse(sales.findViewById(R.id.ed_date).isEnabled());
        assertNull(find(sales.getWindow().getDecorView(), "日期"));
    }

    @Test
    public void taxTypeIsFixedForSalesAndChosenForTheOtherKinds() {
        // For sales the tax type is fixed and the spinner disabled; for purchases it starts on a
        // different default.
        ActivitySales sales = orderFor("A", "C1");
        Spinner tax = sales.findViewById(R.id.spinner);
        assertFalse(tax.isEnabled());
        assertEquals("含稅", tax.getSelectedItem());
        sales = orderFor("1", "V1");
        assertEquals("應稅", ((Spinner) sales.findViewById(R.id.spinner)).getSelectedItem());
        sales = orderFor("2", "C1");
        tax = sales.findViewById(R.id.spinner);
        // For a return, choosing index 1 and refreshing after the scan stores is_tax 2 on the
        // line.
        tax.setSelection(1);
        idle();
        scan(sales, "471001");
        click(sales, "重整");
        assertEquals("零稅", tax.getSelectedItem());
        Cursor row = zang().rawQuery("select is_tax from app_stock where kind = '2'", null);
        row.moveToFirst();
        assertEquals("2", row.getString(0));
    }
}
