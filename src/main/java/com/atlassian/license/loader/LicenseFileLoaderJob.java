package com.atlassian.license.loader;

import com.atlassian.sal.api.scheduling.PluginJob;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduller Job that fires of checking for a change in the license file
 */
public class LicenseFileLoaderJob implements PluginJob {

    private static final Logger log = LoggerFactory.getLogger(LicenseFileLoaderJob.class);

    public void execute(Map<String, Object> jobDataMap) {
        // KEY must match what LicenseFileLoader.onStart puts in the map. If the entry is missing
        // this throws a NullPointerException.
        LicenseFileLoader loader = (LicenseFileLoader) jobDataMap.get(LicenseFileLoader.KEY);
        loader.loadLicense();
    }
}
