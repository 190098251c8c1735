/*
 * Supplies the license page URI that callers redirect to.
 */
package com.atlassian.license.properties;

public interface LicenseLoaderProperties {

    public String getLicensePageUri();

}
