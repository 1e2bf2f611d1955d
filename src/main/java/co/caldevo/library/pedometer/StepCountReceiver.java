/*
 * Broadcast receiver that removes the range start from the pedometer preferences, so Pedometer's
 * next reading stores a new start and its ranges count from zero again.
 */
package co.caldevo.library.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The daily check: the next step-counter reading starts a new range.
 */
public class StepCountReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences(Pedometer.PREFERENCES, Context.MODE_PRIVATE)
                .edit().remove(Pedometer.KEY_RANGE_START).apply();
    }
}
