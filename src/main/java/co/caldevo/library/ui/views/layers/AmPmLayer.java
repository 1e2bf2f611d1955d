/*
 * Text layer that shows "AM" or "PM" from the Calendar's AM_PM field, with the same literals in
 * every locale.
 */
package co.caldevo.library.ui.views.layers;

import java.util.Calendar;

public class AmPmLayer extends TextLayer {

    @Override
    protected String getText(Calendar now) {
        return now.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
    }
}
