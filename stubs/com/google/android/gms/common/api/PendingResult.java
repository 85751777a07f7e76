// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services base).
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    /** The callback runs on the main looper once the result is there. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
