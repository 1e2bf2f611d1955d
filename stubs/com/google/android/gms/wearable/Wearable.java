// Stand-in for Google Play services (see README): one in-process Wearable data layer that stands for
// the phone-to-watch link. Its state belongs to one Application, so a client built in another
// one (each Robolectric test makes a new one) starts with an empty layer.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Wearable {
    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    private static Context sOwner;
    static final Map<String, DataItem> sItems = new HashMap<>();
    static final List<DataApi.DataListener> sListeners = new ArrayList<>();
    /** The paired peer nodes by id, each with the paths of the messages it received. */
    static final Map<String, List<String>> sPeers = new LinkedHashMap<>();

    /**
     * The public Wearable class has neither join nor pairPeer; both serve only this in-process
     * layer.
     */
    public static synchronized void join(Context context) {
        Context application = context.getApplicationContext();
        if (application != sOwner) {
            sOwner = application;
            sItems.clear();
            sListeners.clear();
            sPeers.clear();
        }
    }

    /** Pairs a peer node with this layer; the returned list gathers the paths sent to it. */
    public static synchronized List<String> pairPeer(Context context, String nodeId) {
        join(context);
        List<String> received = new ArrayList<>();
        sPeers.put(nodeId, received);
        return received;
    }
}
