/*
 * Hour hand: 30 degrees an hour plus the minute fraction, so 3:30 gives 105 degrees.
 */
package co.caldevo.library.ui.views.layers;

import java.util.Calendar;

public class HourHandLayer extends DrawableLayer {

    @Override
    protected float getRotation(Calendar now) {
        return (now.get(Calendar.HOUR) + now.get(Calendar.MINUTE) / 60f) * 30;
    }
}
