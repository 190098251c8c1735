package com.atlassian.license.loader;

import com.atlassian.license.service.LicenseFileLoaderService;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.atlassian.sal.api.scheduling.PluginScheduler;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the processor that takes a license file and installs it into the system.<br>
 * <br>
 * The property "license.pollTime" can specify, in milliseconds, how often the license file is checked for changes
 * by passing it as a system property on startup. Otherwise it defaults to ten minutes.
 */
public class LicenseFileLoader implements LifecycleAware {

    /**
     * 600000 ms. Used when no license.pollTime system property is set.
     */
    private static final long TEN_MINUTES = 1000 * 60 * 10;
    private static final String JOB_NAME = LicenseFileLoader.class.getName() + ":job";
    static final String KEY = LicenseFileLoader.class.getName() + ":instance";
    private static final Logger log = LoggerFactory.getLogger(LicenseFileLoader.class);
    /**
     * Read once when the class loads, so changing the property later has no effect until restart.
     */
    private static final long POLL_TIME = Long.getLong("license.pollTime", TEN_MINUTES);
    private final PluginScheduler pluginScheduler;
    /**
     * Starts at 0, so the first file found with a positive modification time is always loaded.
     */
    private long lastModified = 0;
    private LicenseFileLoaderService licenseFileLoaderService;

    public LicenseFileLoader(LicenseFileLoaderService licenseFileLoaderService, PluginScheduler pluginScheduler) {
        this.licenseFileLoaderService = licenseFileLoaderService;
        this.pluginScheduler = pluginScheduler;
    }

    public void onStart() {
        log.info("initialise LicenseFileLoaderJob");
        // The first run is immediate, then it repeats every POLL_TIME. The job data carries this
        // instance under KEY so the job can call back into it.
        pluginScheduler.scheduleJob(JOB_NAME, LicenseFileLoaderJob.class, new HashMap<String, Object>() {

            {
                put(KEY, LicenseFileLoader.this);
            }
        }, new Date(), POLL_TIME);
    }

    public void loadLicense() {
        File licenseFile = licenseFileLoaderService.getLicenseFile();

        // test if a licenseFile is found
        if (licenseFile != null) {

            long modified = licenseFile.lastModified();

            // check if this license file has been updated or is new to us
            if (modified > lastModified) {
                // lastModified only advances on success, so a failed load is retried on every poll
                // until it succeeds.
                if (licenseFileLoaderService.loadLicense()) {
                    log.info("License Loader successfully loaded new license");
                    lastModified = modified;
                }
            }
        }
    }
}
