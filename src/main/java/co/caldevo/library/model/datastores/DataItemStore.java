/*
 * Base store that keeps its values in one Bundle, writes the whole Bundle as a single data item at
 * getPath() on commit, and replaces it wholesale when reload or DataItemStoreContainer delivers
 * the item's bytes. Subclasses add typed accessors over the protected put and get methods.
 * Listeners hear about every replacement, with fromLocalSync true after reload and false after a
 * change event.
 */
package co.caldevo.library.model.datastores;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

/**
 * Values kept as one data item at getPath() in the Wearable data layer, which the phone commits
 * and the watch reloads.
 */
public abstract class DataItemStore {

    public interface DataItemStoreListener {
        void onDataItemStoreUpdated(boolean fromLocalSync);
    }

    /**
     * Not final because setData swaps in a new Bundle; values put but not yet committed are lost
     * when an update arrives.
     */
    private Bundle mValues = new Bundle();
    /**
     * Listeners are called in the order they registered; a listener added twice is called twice.
     */
    private final List<DataItemStoreListener> mListeners = new ArrayList<>();

    public DataItemStore(Context context) {
    }

    public abstract String getPath();

    protected void putBoolean(String key, boolean value) {
        mValues.putBoolean(key, value);
    }

    protected boolean getBoolean(String key, boolean def) {
        return mValues.getBoolean(key, def);
    }

    protected void putString(String key, String value) {
        mValues.putString(key, value);
    }

    protected String getString(String key) {
        return mValues.getString(key);
    }

    protected void putDouble(String key, double value) {
        mValues.putDouble(key, value);
    }

    protected double getDouble(String key, double def) {
        return mValues.getDouble(key, def);
    }

    protected void putLong(String key, long value) {
        mValues.putLong(key, value);
    }

    public void registerListener(DataItemStoreListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(DataItemStoreListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The put's result goes to the activity that built the client when it takes it
     * (SmartWatchActivity).
     */
    public void commit(GoogleApiClient client) {
        // Returns at once while the put runs in the background.
        put(client);
    }

    /**
     * Waits for the put; for worker threads only.
     */
    public void commitSynchronously(GoogleApiClient client) {
        // await blocks the calling thread until the put finishes, so calling this on the main
        // thread stalls the UI.
        put(client).await();
    }

    @SuppressWarnings("unchecked")
    private PendingResult<DataApi.DataItemResult> put(GoogleApiClient client) {
        Parcel parcel = Parcel.obtain();
        // The Bundle is flattened to bytes through a Parcel, so setData must read it back with
        // readBundle in the same format.
        parcel.writeBundle(mValues);
        PendingResult<DataApi.DataItemResult> result =
                Wearable.DataApi.putDataItem(client, PutDataRequest.create(getPath()).setData(parcel.marshall()));
        // marshall returns its own byte array, so the parcel can go back to the pool before the
        // put completes.
        parcel.recycle();
        // A result callback is set only when the client was built from a context that is a
        // ResultCallback; otherwise only a caller that awaits sees the result.
        if (client.getContext() instanceof ResultCallback) {
            result.setResultCallback((ResultCallback<DataApi.DataItemResult>) client.getContext());
        }
        return result;
    }

    /**
     * Reads the data item at getPath() into the store, when there is one, and tells the listeners.
     */
    public void reload(GoogleApiClient client) {
        Wearable.DataApi.getDataItem(client, PutDataRequest.create(getPath()).getUri())
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult result) {
                        // With no item at the path, the current values are kept, yet the listeners
                        // are still notified.
                        if (result.getDataItem() != null) {
                            setData(result.getDataItem().getData());
                        }
                        notifyUpdated(true);
                    }
                });
    }

    /**
     * Package-private so that DataItemStoreContainer can push changed bytes in.
     */
    void setData(byte[] data) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the position at the end of the data; without rewinding, readBundle
        // would not start at the Bundle.
        parcel.setDataPosition(0);
        // The subclass's class loader is used to unpack the Bundle's values.
        mValues = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
    }

    void notifyUpdated(boolean fromLocalSync) {
        // Iterating over a copy lets a listener register or unregister during its callback without
        // breaking the loop.
        for (DataItemStoreListener listener : new ArrayList<>(mListeners)) {
            listener.onDataItemStoreUpdated(fromLocalSync);
        }
    }
}
