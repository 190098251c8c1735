package com.atlassian.sal.api.scheduling;

import java.util.Map;

/**
 * Stand-in for the host application's API: a job that the host's scheduler runs.
 */
public interface PluginJob {

    void execute(Map<String, Object> jobDataMap);
}
