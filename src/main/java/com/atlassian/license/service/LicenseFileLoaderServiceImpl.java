package com.atlassian.license.service;

import com.atlassian.license.locator.LicenseFileLocator;
import com.atlassian.sal.api.license.LicenseHandler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service that can load a license file and set it on a license handler
 */
public class LicenseFileLoaderServiceImpl implements LicenseFileLoaderService {

    Logger log = LoggerFactory.getLogger(LicenseFileLoaderServiceImpl.class);
    private final LicenseHandler licenseHandler;
    private final LicenseFileLocator licenseFileLocator;

    public LicenseFileLoaderServiceImpl(LicenseHandler licenseHandler, LicenseFileLocator licenseFileLocator) {
        this.licenseHandler = licenseHandler;
        this.licenseFileLocator = licenseFileLocator;
    }

    public File getLicenseFile() {
        return licenseFileLocator.getLicenseFile();
    }

    /* (non-Javadoc)
     * @see com.atlassian.license.service.LicenseFileLoaderService#loadLicense()
     */
    public boolean loadLicense() {
        // A null file means nothing was located. False is returned and the handler is never
        // called.
        File licenseFile = getLicenseFile();
        boolean loaded = false;

        // test if a licenseFile is found
        if (licenseFile != null) {
            log.debug("Trying to load license file");
            Reader reader = null;
            try {
                reader = new FileReader(licenseFile);
                // The whole file content becomes the license string, read with the platform
                // default charset. loaded becomes true only after setLicense returns.
                licenseHandler.setLicense(IOUtils.toString(reader));
                loaded = true; // just get here if we've found a license and loaded it.
                log.info("License loaded successfully");
            } catch (IOException e) {
                log.error("Unable to load license file " + licenseFile.getAbsolutePath(), e);
            } finally {
                // reader is still null if FileReader threw. closeQuietly accepts null and ignores
                // close errors.
                IOUtils.closeQuietly(reader);
                // returning here means any failure while loading yields the current result instead of propagating
                return loaded;
            }
        }
        return loaded;
    }
}
