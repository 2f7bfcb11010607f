/*
 * Static helpers that drive screens under Robolectric. start builds an activity up to resumed,
 * next and result follow the intents a screen fired, and click, find, type and text act on views
 * by label or id. Most actions end with idle, which runs the paused main looper so posted work and
 * dialogs settle before the next assertion; await repeats that until a condition holds, for work
 * on other threads. master and order seed the two databases the screens read: a copy of the
 * bundled master file plus extra rows, and the local order table.
 */
package com.example.ctl.n287_stock_app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/** Shared steps of the screen tests: start screens, follow them, click, wait and read. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Bundle extras(String... keyValues) {
        Bundle bundle = new Bundle();
        // Arguments are read as key, value pairs; an odd count makes the last key index past the
        // end and throw.
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        return bundle;
    }

    static <T extends Activity> T start(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(app(), screen);
        if (extras != null) intent.putExtras(extras);
        // setup runs create, start, post-create, resume and visible, so the layout exists and its
        // views can be clicked.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that from asked for last, with the intent it gave. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed once, in start order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // Checking the class makes a test that follows the wrong screen fail with the component
        // that was really started.
        if (!intent.getComponent().getClassName().equals(screen.getName())) fail("started " + intent.getComponent());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    static void result(Activity from, Activity child) {
        // Takes the request intent from the parent's queue of screens started for a result and
        // delivers the child's result code and intent, as the system does when the child finishes.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static void click(Activity screen, String label) {
        View view = find(screen.getWindow().getDecorView(), label);
        if (view == null) fail("no view shows " + label);
        click(view);
    }

    static void click(View view) {
        if (!view.isEnabled()) fail("disabled: " + view);
        view.performClick();
        idle();
    }

    static View find(View root, String text) {
        // Depth-first search for a TextView, buttons included, whose whole text equals the label;
        // the first match in child order wins, so of two views with the same text only the earlier
        // is reachable.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The title and message of the app's own dialog layouts; "" while another dialog (a progress bar) is on top. */
    static String dialogText() {
        Dialog dialog = dialog();
        TextView title = dialog.findViewById(R.id.d_title);
        // The joined form, title then colon then message, is the form the tests compare against.
        if (title == null) return "";
        return title.getText() + ":" + ((TextView) dialog.findViewById(R.id.d_message)).getText();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void idle() {
        // Runs the tasks that are due on the main looper, which the test runner keeps paused
        // between steps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) {
        // Polls for up to twenty seconds of wall-clock time, idling the main looper and sleeping
        // 20 ms between checks so other threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The master database as it arrives from the server: the bundled schema with these rows. */
    static void master(String... sql) throws Exception {
        // Overwrites any existing N287.db with the bundled asset, so each call starts again from
        // the bundled rows plus the given statements.
        File file = app().getDatabasePath("N287.db");
        file.getParentFile().mkdirs();
        try (InputStream in = app().getAssets().open("N287.db"); OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Statements run in the order given; if one throws, those before it stay applied.
        for (String statement : sql) db.execSQL(statement);
        db.close();
    }

    static SQLiteDatabase zang() {
        // Each call opens a fresh helper on zang.db; callers do not close these handles.
        return new DBConn(app(), "zang.db").getWritableDatabase();
    }

    /**
     * Inserts one line with fixed product P1, quantity 1, price and amount 10, so tests vary only
     * the company, order number, date, kind, party and upload flag; returns the new row id, or -1
     * on failure.
     */
    static long order(String compno, String orderNo, String date, String kind, String custNo, String isUp) {
        ContentValues values = new ContentValues();
        values.put("s_no", 1);
        values.put("compno", compno);
        values.put("order_no", orderNo);
        values.put("barcode", "471001");
        values.put("order_date", date);
        values.put("prod_no", "P1");
        values.put("prod_name", "Tea");
        values.put("qty", 1);
        values.put("price", 10);
        values.put("amount", 10);
        values.put("cust_no", custNo);
        values.put("cust_name", "Shop");
        values.put("is_tax", "4");
        values.put("kind", kind);
        values.put("is_up", isUp);
        return zang().insert("app_stock", null, values);
    }
}
