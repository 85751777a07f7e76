// Stand-in for com.firebase.jobdispatcher.JobTrigger (Firebase JobDispatcher): when a job may run.
package com.firebase.jobdispatcher;

public class JobTrigger {
    JobTrigger() {
    }

    public static final class ImmediateTrigger extends JobTrigger {
        ImmediateTrigger() {
        }
    }

    public static final class ExecutionWindowTrigger extends JobTrigger {
        private final int windowStart;

        ExecutionWindowTrigger(int windowStart) {
            this.windowStart = windowStart;
        }

        /** Seconds from scheduling. */
        public int getWindowStart() {
            return windowStart;
        }
    }
}
