/*
 * Data-layer listener that fans changed data items out to the stores added with addStore;
 * SmartWatchApplication registers one container with the Wearable API.
 */
package co.caldevo.library.model.datastores;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each data item that changes in the data layer to the registered stores of its path.
 */
public class DataItemStoreContainer implements DataApi.DataListener {
    private final List<DataItemStore> mStores = new ArrayList<>();

    public void addStore(DataItemStore store) {
        mStores.add(store);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            DataItem item = event.getDataItem();
            // Deletions are skipped, so a store keeps its last values when its item is deleted.
            if (event.getType() != DataEvent.TYPE_CHANGED) {
                continue;
            }
            for (DataItemStore store : mStores) {
                // Paths must match exactly; every store with that path gets the bytes and then
                // notifies its listeners with fromLocalSync false.
                if (store.getPath().equals(item.getUri().getPath())) {
                    store.setData(item.getData());
                    store.notifyUpdated(false);
                }
            }
        }
    }
}
