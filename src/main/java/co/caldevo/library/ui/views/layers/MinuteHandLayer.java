/*
 * Minute hand: 6 degrees a minute plus the second fraction, so 15 min 30 s gives 93 degrees.
 */
package co.caldevo.library.ui.views.layers;

import java.util.Calendar;

public class MinuteHandLayer extends DrawableLayer {

    @Override
    protected float getRotation(Calendar now) {
        return (now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f) * 6;
    }
}
