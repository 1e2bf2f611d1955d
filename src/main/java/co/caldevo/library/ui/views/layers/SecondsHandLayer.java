/*
 * Seconds hand: 6 degrees a second plus the millisecond fraction, so 45.5 s gives 273 degrees.
 */
package co.caldevo.library.ui.views.layers;

import java.util.Calendar;

public class SecondsHandLayer extends DrawableLayer {

    @Override
    protected float getRotation(Calendar now) {
        return (now.get(Calendar.SECOND) + now.get(Calendar.MILLISECOND) / 1000f) * 6;
    }
}
