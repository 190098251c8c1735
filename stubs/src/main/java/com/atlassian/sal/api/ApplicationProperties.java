package com.atlassian.sal.api;

import java.io.File;

/**
 * Stand-in for the host application's API: the host's own properties, offered to plug-ins.
 */
public interface ApplicationProperties {

    String getBaseUrl();

    String getDisplayName();

    File getHomeDirectory();
}
