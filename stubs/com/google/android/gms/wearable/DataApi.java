// Stand-in for Google Play services (see README): puts and reads data items in the in-process
// layer. Data listeners hear each put on the main thread, as they would from the watch's peer.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;

public class DataApi {

    public interface DataItemResult extends Result {
        DataItem getDataItem();
    }

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        synchronized (Wearable.class) {
            Wearable.sListeners.add(listener);
        }
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, final PutDataRequest request) {
        if (!client.isConnected()) {
            return result(Status.API_NOT_CONNECTED, null);
        }
        final ArrayList<DataListener> listeners;
        synchronized (Wearable.class) {
            // Items are keyed by the uri's path alone, so any host in the uri is ignored; in the
            // public layer an item's uri also names the node that put it.
            Wearable.sItems.put(request.getUri().getPath(), request);
            listeners = new ArrayList<>(Wearable.sListeners);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DataListener listener : listeners) {
                    // Each listener gets its own buffer holding only this one put, while the
                    // public layer may batch several events into one buffer.
                    listener.onDataChanged(new DataEventBuffer(Collections.<DataEvent>singletonList(new DataEvent() {
                        @Override
                        public int getType() {
                            return TYPE_CHANGED;
                        }

                        @Override
                        public DataItem getDataItem() {
                            return request;
                        }
                    })));
                }
            }
        });
        return result(Status.SUCCESS, request);
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        if (!client.isConnected()) {
            return result(Status.API_NOT_CONNECTED, null);
        }
        synchronized (Wearable.class) {
            return result(Status.SUCCESS, Wearable.sItems.get(uri.getPath()));
        }
    }

    private static PendingResult<DataItemResult> result(final Status status, final DataItem item) {
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
