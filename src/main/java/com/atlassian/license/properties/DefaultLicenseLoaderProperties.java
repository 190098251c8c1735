/*
 * Builds the URI of the product's license page. It looks up a per-product path in a properties
 * resource and prefixes it with the application base URL. The properties and the product name are
 * loaded lazily on first use and then reused.
 */
package com.atlassian.license.properties;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.ApplicationProperties;
import com.google.common.base.Preconditions;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simply reads out the license loader properties that need to be injectable.
 */
public class DefaultLicenseLoaderProperties implements LicenseLoaderProperties {

    private final Logger log = LoggerFactory.getLogger(DefaultLicenseLoaderProperties.class);
    private static final String LICENSE_LOADER_PROPERTIES = "com/atlassian/license/properties/licenseLoader.properties";
    private static final String LICENSE_URI_PROPERTY = ".license.uri";
    private Properties licenseLoaderProperites;
    private String productName;
    private final ApplicationProperties applicationProperties;
    private final PluginAccessor pluginAccessor;

    public DefaultLicenseLoaderProperties(PluginAccessor pluginAccessor, ApplicationProperties applicationProperties) {
        // The field is assigned first and then checked, so a null argument throws
        // NullPointerException from the constructor.
        Preconditions.checkNotNull(this.applicationProperties = applicationProperties);
        Preconditions.checkNotNull(this.pluginAccessor = pluginAccessor);
    }

    public String getLicensePageUri() {
        // The key is the lowercased display name plus ".license.uri", so "Wiki" looks up
        // "wiki.license.uri". If the key is missing the path is "/", and the result is the base
        // URL followed by "/".
        final String licensePageUri = getLicenseLoaderProperties().getProperty(getProductName() + LICENSE_URI_PROPERTY,
                "/");
        return applicationProperties.getBaseUrl() + licensePageUri;
    }

    private String getProductName() {
        // only determine the product name once
        if (productName == null) {
            productName = applicationProperties.getDisplayName().toLowerCase();
        }
        return productName;
    }

    private Properties getLicenseLoaderProperties() {
        if (licenseLoaderProperites == null) {
            // System properties act as defaults, so a system property with the same key is used
            // when the file lacks it. The field is set before loading, so after a failed load
            // later calls return this object without trying again.
            licenseLoaderProperites = new Properties(System.getProperties());
            try {
                // try and find LICENSE_LOADER_PROPERTIES as a plugin resource
                InputStream is = pluginAccessor.getDynamicResourceAsStream(LICENSE_LOADER_PROPERTIES);

                // that didn't work try loading as a file
                if (is == null) {
                    is = new FileInputStream(LICENSE_LOADER_PROPERTIES);
                }
                licenseLoaderProperites.load(is);
            } catch (FileNotFoundException e) {
                log.error("Unable to find {} {}", LICENSE_LOADER_PROPERTIES, e.getMessage());
            } catch (IOException e) {
                log.error("Error occurred loading license loader properites", e);
            }
        }
        return licenseLoaderProperites;
    }
}
