package com.atlassian.sal.api.license;

/**
 * Stand-in for the host application's API: takes the license text that the host installs.
 */
public interface LicenseHandler {

    void setLicense(String license);
}
