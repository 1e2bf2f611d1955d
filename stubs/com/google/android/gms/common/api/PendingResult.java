// Stand-in for Google Play services (see README): the in-process data layer completes each call at
// once, so the result is ready when this is handed out.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }

    /**
     * Calls back at once, on the caller's thread, before returning, unlike the public
     * PendingResult.
     */
    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(mResult);
    }
}
