/*
 * Calls LicenseFileLoaderServlet.doGet with a real service and locator, and with
 * DefaultLicenseLoaderProperties reading resources from the test class path. The tests check that
 * a license file's text goes to the mocked LicenseHandler, that a GET without a file still
 * redirects, and which page under the base URL each display name gets: a page set for JIRA, the
 * base URL itself for a host without an entry, or the bamboo.license.uri system property for
 * Bamboo.
 */
package com.atlassian.license.servlet;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.atlassian.license.locator.LicenseFileLocator;
import com.atlassian.license.properties.DefaultLicenseLoaderProperties;
import com.atlassian.license.service.LicenseFileLoaderServiceImpl;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.license.LicenseHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;

public class LicenseFileLoaderServletTest {

    private static final String BASE_URL = "http://localhost:8080";
    private final File licenseFile = new File(System.getProperty("license.dir"), "license");
    private final LicenseHandler licenseHandler = mock(LicenseHandler.class);
    private final HttpServletResponse response = mock(HttpServletResponse.class);

    @After
    public void cleanUp() {
        licenseFile.delete();
        // Cleared so the Bamboo URI set in one test cannot change a redirect in a test run later
        // in the same JVM.
        System.clearProperty("bamboo.license.uri");
    }

    @Test
    public void getLoadsTheLicenseAndRedirectsToTheHostsLicensePage() throws Exception {
        FileUtils.writeStringToFile(licenseFile, "license text", StandardCharsets.UTF_8);
        get("JIRA");
        verify(licenseHandler).setLicense("license text");
        verify(response).sendRedirect(BASE_URL + "/secure/admin/ViewLicense!default.jspa");
    }

    @Test
    public void hostMissingFromThePropertiesFileIsSentToTheBaseUrlOrItsSystemProperty() throws Exception {
        get("Other");
        // Both calls share the response mock, and their redirect URLs differ, so each verify
        // matches just one call.
        verify(response).sendRedirect(BASE_URL + "/");

        System.setProperty("bamboo.license.uri", "/admin/license");
        get("Bamboo");
        verify(response).sendRedirect(BASE_URL + "/admin/license");
    }

    @Test
    public void getWithoutALicenseFileStillRedirectsAndSetsNothing() throws Exception {
        get("JIRA");
        verifyNoInteractions(licenseHandler);
        verify(response).sendRedirect(BASE_URL + "/secure/admin/ViewLicense!default.jspa");
    }

    private void get(String displayName) throws Exception {
        ApplicationProperties applicationProperties = mock(ApplicationProperties.class);
        when(applicationProperties.getBaseUrl()).thenReturn(BASE_URL);
        when(applicationProperties.getDisplayName()).thenReturn(displayName);
        when(applicationProperties.getHomeDirectory()).thenReturn(new File("target/no-such-home"));
        LicenseFileLoaderServlet servlet = new LicenseFileLoaderServlet(
                new LicenseFileLoaderServiceImpl(licenseHandler, new LicenseFileLocator(applicationProperties)),
                new DefaultLicenseLoaderProperties(getClass().getClassLoader()::getResourceAsStream,
                        applicationProperties));
        // The request is null, so doGet must not use it.
        servlet.doGet(null, response);
    }
}
