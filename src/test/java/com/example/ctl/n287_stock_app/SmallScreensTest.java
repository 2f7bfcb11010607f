/*
 * Checks the app's small dialog activities, the signature pad, the list test screen, the zang.db
 * upgrade from version 1 and the back buttons of eight screens under Robolectric. Screens are
 * started with extras and clicked by label, then judged by their text, their result intent or
 * code, whether they finish, and the files or rows they leave behind.
 */
package com.example.ctl.n287_stock_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;

import java.io.File;

/** The dialog screens, the signature pad and the test screen. */
public class SmallScreensTest extends AppHarness {

    /**
     * Reads a string extra from the intent the screen passed to setResult.
     */
    private static String result(Activity screen, String key) {
        return shadowOf(screen).getResultIntent().getStringExtra(key);
    }

    /**
     * Each dialog shows its extra inside its message and answers through a result extra. t_kind1
     * values 1 and 2 show different target labels; cancelling single_del_dialog sets
     * RESULT_CANCELED and finishes.
     */
    @Test
    public void dialogScreensShowTheirExtrasAndReturnTheirResult() {
        CustomDialogActivity order = start(CustomDialogActivity.class, extras("s_order", "202612170001"));
        assertEquals("是否刪除此訂單 \n 202612170001", text(order, R.id.text_content));
        click(order, "刪除");
        assertEquals("OK", result(order, "del_OK"));
        order = start(CustomDialogActivity.class, extras("s_order", "1"));
        click(order, "取消");
        assertEquals("CANCEL", result(order, "del_OK"));

        Trasn_Dialog trans = start(Trasn_Dialog.class, extras("t_kind1", "1"));
        assertEquals("是否轉換為 \n 『現金』", text(trans, R.id.text_content));
        click(trans, "確定");
        assertEquals("trans_ok", result(trans, "p2_up"));
        trans = start(Trasn_Dialog.class, extras("t_kind1", "2"));
        assertEquals("是否轉換為 \n 『一般』", text(trans, R.id.text_content));
        click(trans, "取消");
        assertEquals("trans_cancel", result(trans, "p2_up"));

        single_del_dialog del = start(single_del_dialog.class, extras("s_key", "471001"));
        assertEquals("是否刪除 \n 471001", text(del, R.id.text_content));
        click(del, "確定");
        assertEquals("OK", result(del, "del_OK"));
        del = start(single_del_dialog.class, extras("s_key", "471001"));
        click(del, "取消");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(del).getResultCode());
        assertTrue(del.isFinishing());

        // The third case passes the literal text NULL, not a null extra.
        String[][] kinds = {{"Y", "資料上傳成功"}, {"N", "資料上傳重覆"}, {"NULL", "網路可能發生問題"}};
        for (String[] kind : kinds) {
            up_dialog up = start(up_dialog.class, extras("up_kind", kind[0]));
            assertEquals(" 『" + kind[1] + "』", text(up, R.id.text_content));
            click(up, "確定");
            assertEquals("up_ok", result(up, "p2_up"));
        }
    }

    /**
     * One stroke from (20,20) to (120,90), a box 100 wide and 70 tall; every event shares one
     * timestamp.
     */
    private static void stroke(LinePathView pad) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 90, 0));
    }

    @Test
    public void signatureIsDrawnClearedAndSavedAsPng() {
        // Saving before drawing shows the no-signature toast; later, clear resets the touched
        // flag.
        signature screen = start(signature.class, null);
        LinePathView pad = screen.findViewById(R.id.view);
        click(screen, "儲存");
        assertEquals("您沒有簽名", toast());
        stroke(pad);
        assertTrue(pad.getTouched());
        click(screen, "清除");
        assertFalse(pad.getTouched());
        click(screen, "顏色");
        click(screen, "粗細");
        stroke(pad);
        // the red pen draws over a background of another colour
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        pad.draw(canvas);
        assertEquals(Color.RED, shadowOf(canvas).getDrawnPathPaint(0).getColor());
        // The background is drawn in another colour, so a red fill would mean the pen colour
        // leaked into it.
        assertFalse(shadowOf(canvas).getDescription().contains("draw color " + Color.RED));
        click(screen, "儲存");
        File png = new File(Environment.getExternalStorageDirectory(), "ctl_app_temp/qm.png");
        assertTrue(png.exists());
        // Saving returns result code 100 and finishes the screen.
        assertEquals(100, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // cut to the stroke (100 x 70) plus its width and the blank margin on each side
        assertEquals(100 + 20 + 2 * 10, BitmapFactory.decodeFile(png.getPath()).getWidth(), 1);
    }

    /**
     * Thirty orders fill the list. Show with nothing checked toasts "check=", and last scrolls to
     * position 29 of 30, counting from 0. Checking and tapping a row asks for confirmation, and
     * confirming deletes A2, leaves 29 rows and finishes the screen.
     */
    @Test
    public void testScreenOpensAfterTheMainMenuAndDeletesACheckedRow() throws Exception {
        master();
        MainMenuTest.main("0000", "S01");
        // a finger on the screen puts it in touch mode, where setSelection scrolls past the last row
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        for (int i = 1; i <= 30; i++) order("0000", "A" + i, "2026-12-17", "A", "C1", "N");
        test screen = start(test.class, null);
        ListView list = screen.findViewById(R.id.list1);
        assertEquals(30, list.getAdapter().getCount());
        click(screen, "顯示");
        assertEquals("check=", toast());
        click(screen, "最後");
        assertEquals(29, list.getLastVisiblePosition());
        ToggleButton toggle = list.getChildAt(1).findViewById(R.id.tb1);
        click(toggle);
        list.performItemClick(list.getChildAt(1), 1, 0);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper tasks, so the delete and its toast happen before the
        // asserts.
        idle();
        assertEquals("刪除成功", toast());
        assertEquals(0, zang().rawQuery("select * from app_stock where order_no = 'A2'", null).getCount());
        assertEquals(29, zang().rawQuery("select * from app_stock", null).getCount());
        assertTrue(screen.isFinishing());
    }

    /**
     * A version-1 table without price2 and p_memo is written by hand. Opening it through zang()
     * upgrades it, and the old row survives with price2 0 and p_memo null.
     */
    @Test
    public void upgradeFromVersionOneAddsPriceAndMemoAndKeepsTheRows() {
        File file = app().getDatabasePath("zang.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table app_stock(_id INTEGER PRIMARY KEY NOT NULL, s_no INTEGER NOT NULL, compno TEXT NOT NULL,"
                + " order_no TEXT NOT NULL, barcode TEXT NOT NULL, kind TEXT NOT NULL, is_del BOOLEAN NOT NULL default 0)");
        old.execSQL("insert into app_stock(s_no, compno, order_no, barcode, kind) values (1, '0000', 'A1', '471001', 'A')");
        // Version 1 makes the helper treat the file as older and run its upgrade.
        old.setVersion(1);
        old.close();
        Cursor row = zang().rawQuery("select order_no, price2, p_memo from app_stock", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("A1", row.getString(0));
        assertEquals(0, row.getInt(1));
        assertTrue(row.isNull(2));
    }

    /**
     * Each screen closes on its own button; the test screen's is labelled 結束 and the rest 返回.
     */
    @Test
    public void backButtonsCloseTheirScreens() throws Exception {
        master();
        // One bundle carries the order, company, sales and barcode extras that several of these
        // screens read on start.
        android.os.Bundle order = extras("s_order", "", "s_cust_no", "", "s_kind", "A", "A_Compno", "0000",
                "A_Sales_no", "S01", "A_edit", "N", "barcode", "", "t_Compno", "0000", "t_barcode", "");
        Activity[] screens = {start(web_set.class, null), start(ActivitySales.class, order), start(single_sale_edit.class, order),
                start(Barode_Dialog.class, order), start(sale_order_search.class, order), start(http_test.class, null),
                start(signature.class, null), start(test.class, null)};
        String[] labels = {"返回", "返回", "返回", "返回", "返回", "返回", "返回", "結束"};
        for (int i = 0; i < screens.length; i++) {
            click(screens[i], labels[i]);
            assertTrue(screens[i].getLocalClassName(), screens[i].isFinishing());
        }
    }
}
