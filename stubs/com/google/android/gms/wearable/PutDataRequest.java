// Stand-in for Google Play services (see README): the item that a put stores as it is.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest implements DataItem {
    public static final String WEAR_URI_SCHEME = "wear";

    private final Uri mUri;
    private byte[] mData;

    private PutDataRequest(Uri uri) {
        mUri = uri;
    }

    /**
     * The path is not checked here; the public create rejects a path that does not start with a
     * slash.
     */
    public static PutDataRequest create(String path) {
        return new PutDataRequest(new Uri.Builder().scheme(WEAR_URI_SCHEME).path(path).build());
    }

    public PutDataRequest setData(byte[] data) {
        mData = data;
        return this;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public byte[] getData() {
        return mData;
    }
}
