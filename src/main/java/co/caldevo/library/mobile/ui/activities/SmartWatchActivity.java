/*
 * Activity base that builds a Wearable GoogleApiClient in onCreate, starts connecting it, and
 * disconnects it in onDestroy; subclasses pass getGoogleApiClient to store commits. The activity
 * is both the client's context and the ResultCallback that DataItemStore.put checks for, so each
 * concrete subclass must implement onResult.
 */
package co.caldevo.library.mobile.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;

/**
 * Keeps a Wearable client connected while the activity lives. The results of the store commits
 * made through it come back to onResult (see DataItemStore.commit).
 */
public abstract class SmartWatchActivity extends Activity implements ResultCallback<DataApi.DataItemResult> {

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
    }

    public GoogleApiClient getGoogleApiClient() {
        // Null before onCreate has run; after onDestroy the same, now disconnected, client is
        // still returned.
        return mGoogleApiClient;
    }

    protected abstract String getFlurryKey();
}
