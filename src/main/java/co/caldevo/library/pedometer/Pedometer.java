/*
 * Reads the device step counter: enableListener registers for it, and each reading becomes a count
 * plus a range measured from a start value kept in the "pedometer" preferences. StepCountReceiver
 * clears that start value, so the next reading here becomes the new start. disableListener stops
 * the readings.
 */
package co.caldevo.library.pedometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the step counter sensor. Each reading gives the counter's value and the steps counted
 * since the range started: at the first reading after the daily check (StepCountReceiver).
 */
public class Pedometer implements SensorEventListener {

    public interface OnStepCountReceivedListener {
        void onStepCountReceived(int stepCount, int stepRange);
    }

    /**
     * Shared with StepCountReceiver, which removes the key from the same file.
     */
    static final String PREFERENCES = "pedometer";
    static final String KEY_RANGE_START = "range_start";

    private final SensorManager mSensorManager;
    private final SharedPreferences mPreferences;
    private OnStepCountReceivedListener mListener;

    public Pedometer(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setOnStepCountReceivedListener(OnStepCountReceivedListener listener) {
        mListener = listener;
    }

    public void enableListener() {
        // On a device without a step counter nothing is registered and the listener is never
        // called.
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void disableListener() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The counter's total arrives as a float and is truncated to int.
        int stepCount = (int) event.values[0];
        if (!mPreferences.contains(KEY_RANGE_START)) {
            // apply updates the in-memory value at once, so the read below already sees it and the
            // first range is 0.
            mPreferences.edit().putInt(KEY_RANGE_START, stepCount).apply();
        }
        if (mListener != null) {
            // For example, a start of 5200 and a reading of 5450 give stepRange 250.
            mListener.onStepCountReceived(stepCount, stepCount - mPreferences.getInt(KEY_RANGE_START, stepCount));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
