// Stand-in for com.firebase.jobdispatcher.Trigger (Firebase JobDispatcher).
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final JobTrigger.ImmediateTrigger NOW = new JobTrigger.ImmediateTrigger();

    private Trigger() {
    }

    /** A window in seconds from now. */
    public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0) {
            throw new IllegalArgumentException("Window start can't be less than 0");
        }
        if (windowEnd < windowStart) {
            throw new IllegalArgumentException("Window end can't be less than window start");
        }
        // The window end is only checked and then dropped; the library's trigger keeps and exposes
        // it.
        return new JobTrigger.ExecutionWindowTrigger(windowStart);
    }
}
