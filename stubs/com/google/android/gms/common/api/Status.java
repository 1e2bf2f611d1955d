// Stand-in for Google Play services (see README): a call's status; codes above 0 are failures.
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final Status SUCCESS = new Status(0);
    /** The call went through a client that is not connected. */
    public static final Status API_NOT_CONNECTED = new Status(17);

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
