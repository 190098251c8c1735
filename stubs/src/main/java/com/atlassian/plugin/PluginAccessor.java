package com.atlassian.plugin;

import java.io.InputStream;

/**
 * Stand-in for the host application's API: gives a plug-in's resources.
 */
public interface PluginAccessor {

    InputStream getDynamicResourceAsStream(String resourcePath);
}
