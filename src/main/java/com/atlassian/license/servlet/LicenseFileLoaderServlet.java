/*
 * Handles a GET by running one license load attempt and then redirecting the browser to the
 * product's license page. The load result is not checked, so the redirect happens whether or not
 * the license was installed.
 */
package com.atlassian.license.servlet;

import com.atlassian.license.properties.LicenseLoaderProperties;
import com.atlassian.license.service.LicenseFileLoaderService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet that can load the license into system. Mostly just a trigger.
 */
public class LicenseFileLoaderServlet extends HttpServlet {

    private final Logger log = LoggerFactory.getLogger(LicenseFileLoaderServlet.class);
    private final LicenseFileLoaderService licenseFileLoaderService;
    private final LicenseLoaderProperties licenseLoaderProperties;

    public LicenseFileLoaderServlet(LicenseFileLoaderService licenseFileLoaderService, LicenseLoaderProperties licenseLoaderProperties) {
        this.licenseFileLoaderService = licenseFileLoaderService;
        this.licenseLoaderProperties = licenseLoaderProperties;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        licenseFileLoaderService.loadLicense();
        // The target is the base URL plus the configured path, or plus "/" when no path is
        // configured.
        resp.sendRedirect(licenseLoaderProperties.getLicensePageUri());
    }
}
