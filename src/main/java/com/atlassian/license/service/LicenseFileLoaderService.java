package com.atlassian.license.service;

import java.io.File;

public interface LicenseFileLoaderService {

    /**
     * May return null when no license file can be found.
     */
    public abstract File getLicenseFile();

    /**
     * Attempts to find and load the license into the system.
     * 
     * @return true if the license is successfully loaded. Returns false if it is not.
     */
    public abstract boolean loadLicense();
}
