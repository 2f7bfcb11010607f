/*
 * Shows the text as a short toast on the given context.
 */
package com.example.ctl.n287_stock_app;

import android.content.Context;
import android.widget.Toast;

public class msg {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
