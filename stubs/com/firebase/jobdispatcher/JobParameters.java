// Stand-in for com.firebase.jobdispatcher.JobParameters (Firebase JobDispatcher).
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Lacks the library's lifetime, recurrence, constraint and retry-strategy getters.
 */
public interface JobParameters {
    String getService();

    String getTag();

    Bundle getExtras();

    JobTrigger getTrigger();
}
