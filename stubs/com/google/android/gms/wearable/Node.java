// Stand-in for Google Play services (see README).
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
