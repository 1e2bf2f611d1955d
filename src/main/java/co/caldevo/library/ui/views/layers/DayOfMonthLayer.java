/*
 * Text layer that shows the day of the month as a plain number from 1 to 31, with no leading zero.
 */
package co.caldevo.library.ui.views.layers;

import java.util.Calendar;

public class DayOfMonthLayer extends TextLayer {

    @Override
    protected String getText(Calendar now) {
        return String.valueOf(now.get(Calendar.DAY_OF_MONTH));
    }
}
