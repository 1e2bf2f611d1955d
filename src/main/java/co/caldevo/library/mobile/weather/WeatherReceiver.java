/*
 * Broadcast receiver that re-arms the weather alarm after a reboot and, for any other broadcast it
 * gets, asks WeatherCheckingService for a check unless the intent reports no connectivity.
 */
package co.caldevo.library.mobile.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Sets the weather alarm again after a reboot, and retries a failed update once the network is back.
 */
public class WeatherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            WeatherCheckingService.setupAlarmIfNeeded(context);
        } else if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            WeatherCheckingService.checkWeatherIfNeeded(context);
        }
    }
}
