// Stand-in for com.firebase.jobdispatcher.Job (Firebase JobDispatcher): a job description.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
    private final Class<? extends JobService> service;
    private final String tag;
    private final JobTrigger trigger;
    private final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        trigger = builder.trigger;
        extras = builder.extras;
    }

    Class<? extends JobService> getServiceClass() {
        return service;
    }

    @Override
    public String getService() {
        return service.getName();
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public JobTrigger getTrigger() {
        return trigger;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private JobTrigger trigger = Trigger.NOW;
        private Bundle extras = new Bundle();

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras == null ? new Bundle() : extras;
            return this;
        }

        /**
         * Failed checks throw IllegalArgumentException here, where the library's validator throws
         * its own ValidationException.
         */
        public Job build() {
            if (service == null) {
                throw new IllegalArgumentException("Service can't be null");
            }
            if (tag == null || tag.isEmpty() || tag.length() > 100) {
                throw new IllegalArgumentException("Tag must be 1 to 100 characters");
            }
            return new Job(this);
        }
    }
}
