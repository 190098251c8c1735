/*
 * Locates a readable file named "license" for the loader to install. It searches a fixed list of
 * directories in order and takes the first hit. The found file is cached, and the search runs
 * again only once that file is gone. getLicenseFile and getLastModified both go through isLocated,
 * so either call can trigger the search.
 */
package com.atlassian.license.locator;

import com.atlassian.sal.api.ApplicationProperties;
import com.google.common.collect.ImmutableSet;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the location a file to load the license from. Will load the default
 * location from file on the file system.
 */
public class LicenseFileLocator {

    private static final Logger log = LoggerFactory.getLogger(LicenseFileLocator.class);
    private static final String LICENSE_FILE_NAME = "license";
    private final ApplicationProperties applicationProperties;
    private File licenseFile;

    private static final String[] licenseDirectoryLocations;
    static {
        // Read once when the class loads, so system properties changed later are not seen; unset
        // properties appear here as null entries.
        licenseDirectoryLocations = new String[] { System.getProperty("license.dir"), System.getProperty("studio.home"),
                System.getProperty("home.dir") };
    }

    public LicenseFileLocator(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    /**
     * Builds the search order: license.dir, studio.home and home.dir where set, then the
     * application home directory last. ImmutableSet keeps insertion order and drops duplicates, so
     * if studio.home and home.dir are both /a and the home is /b, only /a/license and then
     * /b/license are checked.
     */
    private Iterable<String> getLicenseDirectoryLocations() {
        final ImmutableSet.Builder<String> builder = ImmutableSet.builder();

        for (String dir : licenseDirectoryLocations) {
            if (dir != null) {
                builder.add(dir);
            }
        }
        builder.add(applicationProperties.getHomeDirectory().getAbsolutePath());
        return builder.build();
    }

    public File getLicenseFile() {
        isLocated(); // calling this will populate the licenseFile instance variable if it exists.
        return licenseFile;
    }

    /**
     * Returns the first readable file in search order. Each directory that misses logs its own
     * error before the next one is tried.
     */
    private File discoverLicenseFile() {
        for (String dir : getLicenseDirectoryLocations()) {
            if (dir != null) {
                File licenseDir = discoverLicenseFileDirectory(dir);
                File licenseFile = discoverLicenseFile(licenseDir);

                if (licenseFile != null) {
                    return licenseFile;
                }
            }
        }

        log.error("Unable to find a license file in any of the license directory locations.");
        return null;
    }

    private File discoverLicenseFile(File licenseDirectory) {
        if (licenseDirectory == null) {
            return null;
        }
        File license = new File(licenseDirectory, LICENSE_FILE_NAME);
        if (license.exists() && license.canRead()) {
            return license;
        } else {
            log.error("Unable to read license file " + license.getAbsolutePath());
            return null;
        }
    }

    private File discoverLicenseFileDirectory(String licenseDir) {
        if (licenseDir == null) {
            log.error("Could not found license directory or home directory. Please set system property license.dir");
            return null;
        }

        File licenseDirectory = new File(licenseDir);
        if (!licenseDirectory.exists()) {
            log.error("License directory " + licenseDirectory.getAbsolutePath() + " does not exists");
            return null;
        }

        return licenseDirectory;
    }

    /**
     * @return 0 if the license file cannot be located
     */
    public long getLastModified() {
        // Returns 0 rather than failing when no file is found, so callers comparing timestamps
        // treat a missing file as older than any real one.
        return isLocated() ? licenseFile.lastModified() : 0;
    }

    public boolean isLocated() {
        // Searches again only when nothing is cached or the cached file was deleted. A file that
        // still exists but has become unreadable stays cached.
        if ((licenseFile == null) || !(licenseFile.exists())) {
            licenseFile = discoverLicenseFile();
        }
        return (licenseFile != null);
    }
}
