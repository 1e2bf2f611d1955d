/*
 * Base activity for a watch face that hosts a WatchFaceView and follows the display's on, doze and
 * off states. A DisplayManager listener maps each display state to a WatchState; on a change it
 * calls a transition hook, then passes the state to the view. The hooks set the view's refresh
 * rate and turn the pedometer listener on or off. Waking also messages every connected Wearable
 * node. requestPedometerUpdates needs onCreate to have run first, because it uses the package
 * manager, pedometer and alarm manager set up there. The application object must be a
 * SmartWatchApplication, or onCreate throws.
 */
package co.caldevo.library.ui.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;

import co.caldevo.library.model.SmartWatchApplication;
import co.caldevo.library.pedometer.Pedometer;
import co.caldevo.library.pedometer.StepCountReceiver;
import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.library.ui.views.WatchFace;
import co.caldevo.library.ui.views.WatchFaceView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.Calendar;
import java.util.List;

public abstract class AnotherWatchFaceActivity extends Activity implements DisplayManager.DisplayListener, Pedometer.OnStepCountReceivedListener {

    private static final String TAG = AnotherWatchFaceActivity.class.getSimpleName();
    /**
     * Hour of day, in the local calendar, at which the daily step-check alarm fires.
     */
    private static final int STEPS_CHECK_HOUR = 2;
    /**
     * Message path sent to connected nodes each time the screen turns on.
     */
    private static final String PATH_WATCH_AWAKE = "/watch_awake";


    public enum WatchState {ON, OFF, DIMMED}
    public enum RefreshRate {NEVER, ONCE_PER_MINUTE, ONCE_PER_SECOND, FASTEST}

    /**
     * Starts as OFF, so the first display change to an on state counts as a transition and runs
     * onScreenAwake.
     */
    private WatchState mWatchState = WatchState.OFF;

    private DisplayManager displayManager;
    private WatchFaceView mWatchFaceView;
    private Pedometer mPedometer;
    private AlarmManager mAlarmManager;
    private PackageManager mPackageManager;

    private RefreshRate mOnStateRefreshRate = RefreshRate.FASTEST;
    private RefreshRate mDimmedStateRefreshRate = RefreshRate.ONCE_PER_MINUTE;
    private ScaledDrawable mScaledDrawable;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Remembered so that onScreenAwake can enable the pedometer listener again after the screen
     * was dimmed or off.
     */
    private boolean mPedometerUpdatesRequested;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assertApplicationRegistered();
        mPackageManager = getPackageManager();
        mScaledDrawable = ScaledDrawable.getInstance(this);
        mWatchFaceView = new WatchFaceView(this);
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        mPedometer = new Pedometer(this);
        mPedometer.setOnStepCountReceivedListener(this);
        setContentView(mWatchFaceView);
        displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        // Paired with unregisterDisplayListener in onDestroy.
        displayManager.registerDisplayListener(this, null);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        //just creates connection
        mGoogleApiClient.connect();
    }

    private void assertApplicationRegistered() {
        if (!(getApplication() instanceof SmartWatchApplication)) {
            throw new IllegalStateException("SmartWatchApplication from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    private void assertReceiverRegistered(String receiverName, Intent intent) {
        // Flags 0. An empty or null result means no receiver in the manifest matches the intent.
        List<ResolveInfo> receivers = mPackageManager.queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty())
            throw new IllegalStateException(receiverName + " is not registered in manifest.");
    }

    protected void requestPedometerUpdates(boolean enable) {

        Intent receiver = new Intent(this, StepCountReceiver.class);
        // Throws before any field or alarm changes, so a missing receiver leaves the state as it
        // was.
        assertReceiverRegistered("StepCountReceiver", receiver);

        mPedometerUpdatesRequested = enable;
        if (enable) {
            startStepsCheckingAlarm();
            // The listener runs only while the screen is ON. Otherwise onScreenAwake enables it
            // later, as long as updates stay requested.
            if (mWatchState == WatchState.ON) mPedometer.enableListener();
        } else {
            mPedometer.disableListener();
            stopStepsCheckingAlarm();
        }
    }

    private void startStepsCheckingAlarm() {
        Intent intent = new Intent(this, StepCountReceiver.class);
        // check if alarm is already set
        if (PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Only the hour is replaced; the current minutes and seconds are kept. Example: at
            // 14:37 this gives 02:37 today, which is already past, so the alarm moves to 02:37
            // tomorrow. At 01:10 it stays at 02:10 today.
            calendar.set(Calendar.HOUR_OF_DAY, STEPS_CHECK_HOUR);
            if (Calendar.getInstance().after(calendar)) {
                calendar.add(Calendar.DATE, 1);
            }
            // RTC_WAKEUP wakes the device. Repeats are inexact at a daily interval.
            mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    private void stopStepsCheckingAlarm() {
        // Null here means no alarm was scheduled, so there is nothing to cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, new Intent(this, StepCountReceiver.class), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            mAlarmManager.cancel(pendingIntent);
            // Cancelled too, so that the next request's FLAG_NO_CREATE check sets the alarm again.
            pendingIntent.cancel();
        }
    }

    @Override
    public void onStepCountReceived(int stepCount, int stepRange) {
        Log.d(TAG, "onStepCountReceived - stepCount: " + stepCount + "; stepRange: " + stepRange);
    }

    public WatchFace getWatchFace() {
        return mWatchFaceView;
    }

    public WatchState getWatchState() {
        return mWatchState;
    }

    public ScaledDrawable getScaledDrawable() {
        return mScaledDrawable;
    }

    public void setOnStateRefreshRate(RefreshRate onStateRefreshRate) {
        // Null is rejected so that the transition hooks always pass a real rate to the view.
        if (onStateRefreshRate == null) throw new NullPointerException();
        mOnStateRefreshRate = onStateRefreshRate;
    }

    public void setDimmedStateRefreshRate(RefreshRate dimmedStateRefreshRate) {
        if (dimmedStateRefreshRate == null) throw new NullPointerException();
        mDimmedStateRefreshRate = dimmedStateRefreshRate;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        displayManager.unregisterDisplayListener(this);
        if (mPedometer != null) {
            mPedometer.disableListener();
        }
        if(mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        onWatchFaceRemoved();
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Can be null if the display no longer exists; the event is then ignored.
        Display display = displayManager.getDisplay(displayId);
        if (display != null) {
            WatchState prevState = mWatchState;
            // STATE_OFF maps to OFF and STATE_DOZE to DIMMED. Any other display state value falls
            // to the default and maps to ON.
            switch (display.getState()) {
                case Display.STATE_OFF:
                    mWatchState = WatchState.OFF;
                    // Hooks run only when the state actually changes, so repeated events for the
                    // same state do nothing.
                    if(mWatchState != prevState) onScreenOff();
                    break;
                case Display.STATE_DOZE:
                    mWatchState = WatchState.DIMMED;
                    if(mWatchState != prevState) onScreenDim();
                    break;
                default:
                    mWatchState = WatchState.ON;
                    if(mWatchState != prevState) onScreenAwake();
                    break;
            }

            if(mWatchState != prevState) {
                // The view gets the new state after the hook has run, so it sees the refresh rate
                // the hook set.
                mWatchFaceView.setWatchState(mWatchState);
            }
        }

    }

    public void onScreenDim() {
        Log.d(TAG, "onScreenDim()");
        mWatchFaceView.setRefreshRate(mDimmedStateRefreshRate);
        if (mPedometer != null) mPedometer.disableListener();
    }

    public void onScreenAwake() {
        Log.d(TAG, "onScreenAwake()");
        mWatchFaceView.setRefreshRate(mOnStateRefreshRate);
        // Enabled only if updates were requested; dimming and screen off disable the listener
        // unconditionally.
        if (mPedometer != null && mPedometerUpdatesRequested) mPedometer.enableListener();

        //broadcast "watch awake" to all connected nodes
        notifyWatchAwake();
    }

    private void notifyWatchAwake() {
        // Asynchronous: messages with a null payload are sent from the callback, once per node in
        // the result.
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                for (Node node : result.getNodes()) {
                    Wearable.MessageApi.sendMessage(
                            mGoogleApiClient, node.getId(), PATH_WATCH_AWAKE, null);
                }
            }
        });
    }

    /**
     * Empty hook, called when any display is removed; subclasses can override it.
     */
    public void onWatchFaceRemoved() {}

    public void onScreenOff() {
        Log.d(TAG, "onScreenOff()");
        // NEVER is used regardless of the configured rates while the screen is off.
        mWatchFaceView.setRefreshRate(RefreshRate.NEVER);
        if (mPedometer != null) mPedometer.disableListener();
    }
}
