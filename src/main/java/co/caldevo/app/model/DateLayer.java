/*
 * Formats the current time as the full weekday and month names, such as "Monday, March", in the
 * default locale.
 */
package co.caldevo.app.model;

import android.text.format.DateFormat;

import co.caldevo.library.ui.views.layers.TextLayer;

import java.util.Calendar;

/**
 * The weekday and month, above the day of the month.
 */
public class DateLayer extends TextLayer {

    @Override
    protected String getText(Calendar now) {
        return DateFormat.format("EEEE, MMMM", now).toString();
    }
}
