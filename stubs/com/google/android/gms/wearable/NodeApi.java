// Stand-in for Google Play services (see README): lists the peers paired with the in-process layer.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {

    public interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final List<Node> nodes = new ArrayList<>();
        if (client.isConnected()) {
            synchronized (Wearable.class) {
                for (final String id : Wearable.sPeers.keySet()) {
                    // Each node here has only an id; the public Node also gives a display name.
                    nodes.add(new Node() {
                        @Override
                        public String getId() {
                            return id;
                        }
                    });
                }
            }
        }
        final Status status = client.isConnected() ? Status.SUCCESS : Status.API_NOT_CONNECTED;
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodes;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
