/*
 * Feeds fake step-counter readings to the rectangular face and observes what the face received
 * through its log lines tagged AnotherWatchFaceActivity. The step sensor must be registered before
 * the activity is built, and each test starts with the display on. read clears the log, sends one
 * sensor event and returns only the onStepCountReceived messages, so an empty list means the face
 * ignored the reading. Display states change through the shadow display plus a direct
 * onDisplayChanged call, and the daily StepCountReceiver alarm is inspected on the shadow alarm
 * manager.
 */
package co.caldevo.library.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Display;

import co.caldevo.app.ui.activities.RectWatchfaceActivity;
import co.caldevo.library.pedometer.StepCountReceiver;
import co.caldevo.WatchTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(WatchTestRunner.class)
public class PedometerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Sensor mStepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
    private AnotherWatchFaceActivity mActivity;

    @Before
    public void startFace() {
        // Added before the activity is built so the face can find a step counter.
        shadowOf((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE)).addSensor(mStepCounter);
        mActivity = Robolectric.buildActivity(RectWatchfaceActivity.class).setup().get();
        display(Display.STATE_ON);
    }

    private void display(int state) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(state);
        mActivity.onDisplayChanged(Display.DEFAULT_DISPLAY);
    }

    /** A step-counter reading from the device; gives what onStepCountReceived logged for it. */
    private List<String> read(int steps) {
        // Clearing first ensures only this event's messages are returned.
        ShadowLog.clear();
        shadowOf((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder(mStepCounter, new float[] {steps}).build());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnotherWatchFaceActivity")) {
            if (item.msg.startsWith("onStepCountReceived")) {
                logged.add(item.msg);
            }
        }
        return logged;
    }

    @Test
    public void readingsReachTheFaceOnlyWhileItIsOnAndAsked() {
        // Before updates are requested, readings are ignored, even after the display goes off and
        // on again.
        assertTrue(read(90).isEmpty());
        display(Display.STATE_OFF);
        display(Display.STATE_ON);
        assertTrue(read(95).isEmpty());
        mActivity.requestPedometerUpdates(true);
        // The first reading after the request becomes the baseline, with range 0; the next gives
        // 130 − 100 = 30.
        assertEquals(List.of("onStepCountReceived - stepCount: 100; stepRange: 0"), read(100));
        assertEquals(List.of("onStepCountReceived - stepCount: 130; stepRange: 30"), read(130));
        display(Display.STATE_DOZE);
        // Readings in doze and while off are dropped.
        assertTrue(read(140).isEmpty());
        display(Display.STATE_OFF);
        assertTrue(read(150).isEmpty());
        display(Display.STATE_ON);
        // The baseline survives the display going off: 160 − 100 = 60.
        assertEquals(List.of("onStepCountReceived - stepCount: 160; stepRange: 60"), read(160));
        mActivity.requestPedometerUpdates(false);
        display(Display.STATE_OFF);
        display(Display.STATE_ON);
        // After updates are withdrawn, turning the display on again does not resume them.
        assertTrue(read(170).isEmpty());
    }

    @Test
    public void dailyAlarmIsSetOnceAtTwoAndCancelled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        mActivity.requestPedometerUpdates(true);
        mActivity.requestPedometerUpdates(true);
        // The second request adds no second alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(StepCountReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar now = Calendar.getInstance();
        assertEquals(2, trigger.get(Calendar.HOUR_OF_DAY));
        // The trigger is the next 2 o'clock: after now and at most one day away.
        assertTrue(trigger.after(now) && trigger.getTimeInMillis() - now.getTimeInMillis() <= AlarmManager.INTERVAL_DAY);

        mActivity.requestPedometerUpdates(false);
        // Withdrawing cancels the alarm, and requesting again sets exactly one again.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        mActivity.requestPedometerUpdates(true);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void dailyCheckStartsANewRange() {
        mActivity.requestPedometerUpdates(true);
        // 500 becomes the baseline, so 520 gives 20.
        read(500);
        assertEquals(List.of("onStepCountReceived - stepCount: 520; stepRange: 20"), read(520));
        // Sends StepCountReceiver the same explicit broadcast the daily alarm would, and the idle
        // runs it.
        mContext.sendBroadcast(new Intent(mContext, StepCountReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // After the daily check, the next reading becomes the new baseline: 530 gives 0, then 545
        // − 530 = 15.
        assertEquals(List.of("onStepCountReceived - stepCount: 530; stepRange: 0"), read(530));
        assertEquals(List.of("onStepCountReceived - stepCount: 545; stepRange: 15"), read(545));
    }
}
