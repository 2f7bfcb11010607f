/*
 * Launches whichever activity the manifest marks as the launcher and prints its title, its class
 * and each visible text view under the content root, one line each.
 */
package com.example.ctl.n287_stock_app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a launcher does, from the manifest's MAIN/LAUNCHER activity, and prints
 * what its screen shows. Run with: mvn -q -Pstart test (the default test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println("== " + activity.getTitle() + " (" + activity.getLocalClassName() + ")");
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A hidden group hides its children, so returning here skips the whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Check boxes and radio buttons print (*) or ( ), text fields [field], and other
            // clickable texts [button]; CompoundButton is tested first because it is clickable
            // too.
            String kind = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "(*) " : "( ) ")
                    : view instanceof EditText ? "[field] " : view.isClickable() ? "[button] " : "";
            // An empty view that has a hint prints the hint in angle brackets instead.
            System.out.println(kind + text.getText() + (text.getText().length() == 0 && text.getHint() != null ? "<" + text.getHint() + ">" : ""));
        }
    }
}
