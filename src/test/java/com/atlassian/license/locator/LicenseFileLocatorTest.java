/*
 * Checks the order in which LicenseFileLocator searches for a file named license: the license.dir,
 * studio.home and home.dir directories, then the application home. It also shows that a found file
 * is kept until it is deleted, after which the search runs again, and what the locator reports
 * once no file is left anywhere.
 */
package com.atlassian.license.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.atlassian.sal.api.ApplicationProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class LicenseFileLocatorTest {

    // set for the test JVM in the pom's surefire configuration
    private final File licenseDir = new File(System.getProperty("license.dir"));
    private final File studioHome = new File(System.getProperty("studio.home"));
    private final File homeDir = new File(System.getProperty("home.dir"));
    /**
     * A sibling of the license directory; writeStringToFile creates it, since commons-io makes
     * missing parent directories.
     */
    private final File appHome = new File(licenseDir.getParentFile(), "app.home");

    @Test
    public void searchesTheDirectoriesInOrderAndFindsTheNextOnceTheFoundFileIsGone() throws Exception {
        for (File dir : new File[] { licenseDir, studioHome, homeDir, appHome }) {
            FileUtils.writeStringToFile(new File(dir, "license"), dir.getName(), StandardCharsets.UTF_8);
        }
        ApplicationProperties applicationProperties = mock(ApplicationProperties.class);
        when(applicationProperties.getHomeDirectory()).thenReturn(appHome);
        LicenseFileLocator locator = new LicenseFileLocator(applicationProperties);

        // All four files exist, so the first directory in the order wins.
        assertEquals(new File(licenseDir, "license"), locator.getLicenseFile());
        new File(licenseDir, "license").delete();
        assertEquals(new File(studioHome, "license"), locator.getLicenseFile());
        new File(studioHome, "license").delete();
        assertEquals(new File(homeDir, "license"), locator.getLicenseFile());
        // a directory that does not exist is passed over
        FileUtils.deleteDirectory(homeDir);
        assertEquals(new File(appHome, "license"), locator.getLicenseFile());
        // the found file is kept while it exists, even when one appears in a directory searched earlier
        FileUtils.writeStringToFile(new File(licenseDir, "license"), "newer", StandardCharsets.UTF_8);
        assertEquals(new File(appHome, "license"), locator.getLicenseFile());

        // Removing the kept file and the one written earlier leaves no license in any searched
        // directory.
        new File(licenseDir, "license").delete();
        new File(appHome, "license").delete();
        // With every file gone the locator gives no file, reports itself not located and a
        // last-modified time of 0.
        assertNull(locator.getLicenseFile());
        assertFalse(locator.isLocated());
        assertEquals(0, locator.getLastModified());
    }
}
