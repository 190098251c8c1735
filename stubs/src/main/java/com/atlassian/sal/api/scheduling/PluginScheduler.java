package com.atlassian.sal.api.scheduling;

import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the host application's API: runs a job from its start time on, every repeat interval.
 */
public interface PluginScheduler {

    void scheduleJob(String jobKey, Class<? extends PluginJob> jobClass, Map<String, Object> jobDataMap, Date startTime,
            long repeatInterval);
}
