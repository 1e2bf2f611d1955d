// Stand-in for Google Play services (see README): delivers a message's path to a paired peer.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class MessageApi {

    public interface SendMessageResult extends Result {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        List<String> received;
        synchronized (Wearable.class) {
            received = client.isConnected() ? Wearable.sPeers.get(nodeId) : null;
            if (received != null) {
                // Only the path is recorded; the data bytes are dropped, though the public API
                // delivers them to the peer.
                received.add(path);
            }
        }
        final Status status = received != null ? Status.SUCCESS : Status.API_NOT_CONNECTED;
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
