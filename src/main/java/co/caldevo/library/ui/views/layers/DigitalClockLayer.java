/*
 * Text layer whose text is the current time, with the pattern chosen at each draw from the flag
 * last set through setIs24hMode, which starts false. At 14:05 it shows "2:05", or "14:05" in
 * 24-hour mode.
 */
package co.caldevo.library.ui.views.layers;

import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * The time as h:mm, or HH:mm in 24-hour mode.
 */
public class DigitalClockLayer extends TextLayer {
    private boolean mIs24hMode;

    public void setIs24hMode(boolean is24hMode) {
        mIs24hMode = is24hMode;
    }

    @Override
    protected String getText(Calendar now) {
        return DateFormat.format(mIs24hMode ? "HH:mm" : "h:mm", now).toString();
    }
}
