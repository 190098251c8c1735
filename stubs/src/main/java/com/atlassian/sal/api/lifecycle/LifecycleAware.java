package com.atlassian.sal.api.lifecycle;

/**
 * Stand-in for the host application's API: a component the host calls once the application is up.
 */
public interface LifecycleAware {

    void onStart();
}
