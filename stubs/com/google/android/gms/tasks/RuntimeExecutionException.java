// Stand-in for com.google.android.gms.tasks.RuntimeExecutionException (Google Play services tasks):
// thrown by getResult() of a task that failed.
package com.google.android.gms.tasks;

public final class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
