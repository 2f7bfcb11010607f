/*
 * Extends a cursor list adapter so each row's toggle button mirrors a numeric cursor column,
 * nonzero meaning checked, after the base class has bound the mapped columns.
 */
package com.example.ctl.n287_stock_app;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.ToggleButton;

/**
 * Cursor adapter with a per-row toggle (checkBoxId) whose checked state is bound to the row's
 * idColumn flag.
 */
public class my_list_check extends SimpleCursorAdapter {
    private final int mCheckBoxId;
    private final String mIdColumn;

    public my_list_check(Context context, int layout, Cursor c, String[] from, int[] to, int checkBoxId, String idColumn) {
        super(context, layout, c, from, to);
        mCheckBoxId = checkBoxId;
        mIdColumn = idColumn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Cursor cursor = getCursor();
        // Positions the cursor on this row before reading the flag; getColumnIndexOrThrow fails
        // loudly if the column is missing.
        cursor.moveToPosition(position);
        ((ToggleButton) view.findViewById(mCheckBoxId)).setChecked(cursor.getInt(cursor.getColumnIndexOrThrow(mIdColumn)) != 0);
        return view;
    }
}
