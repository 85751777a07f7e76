// Stand-in for com.firebase.jobdispatcher.Driver (Firebase JobDispatcher).
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);

    int cancel(String tag);
}
