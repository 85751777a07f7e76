// Stand-in for com.firebase.jobdispatcher.Lifetime (Firebase JobDispatcher). Jobs run in process, so
// none outlives it either way.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
