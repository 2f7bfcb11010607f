package com.example.ctl.n287_stock_app;

public class app_ctl_fun {
    /**
     * Returns yyyy-MM-dd; monthOfYear is 0-based, as Calendar and DatePicker give it.
     */
    public static String setDateFormat(int year, int monthOfYear, int dayOfMonth) {
        return String.valueOf(year) + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
    }
}
