/*
 * Formats epoch milliseconds as a date only, with no time of day, using the date pattern from the
 * device's locale and user settings.
 */
package com.tools.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Formats a time in milliseconds as a date in the device's date format.
 */
public class DateFormatter {
    private final Context context;

    public DateFormatter(Context context) {
        this.context = context;
    }

    public String formatTime(long millis) {
        return DateFormat.getDateFormat(context).format(new Date(millis));
    }
}
