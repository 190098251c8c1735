/*
 * Checks the scheduled license job end to end: LicenseFileLoader.onStart must register
 * LicenseFileLoaderJob with the mocked PluginScheduler, and startJob runs a new job on the
 * captured job data map to act as one poll. A real service and locator read the file under
 * license.dir, and the mocked LicenseHandler records what each poll hands over, so the tests can
 * count hand-overs across several polls.
 */
package com.atlassian.license.loader;

import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

import com.atlassian.license.locator.LicenseFileLocator;
import com.atlassian.license.service.LicenseFileLoaderServiceImpl;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.scheduling.PluginScheduler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class LicenseFileLoaderTest {

    private final File licenseFile = new File(System.getProperty("license.dir"), "license");
    private final LicenseHandler licenseHandler = mock(LicenseHandler.class);
    private final PluginScheduler pluginScheduler = mock(PluginScheduler.class);
    private final LicenseFileLoaderServiceImpl service;
    private final LicenseFileLoader loader;

    public LicenseFileLoaderTest() {
        ApplicationProperties applicationProperties = mock(ApplicationProperties.class);
        when(applicationProperties.getHomeDirectory()).thenReturn(new File("target/no-such-home"));
        service = new LicenseFileLoaderServiceImpl(licenseHandler, new LicenseFileLocator(applicationProperties));
        loader = new LicenseFileLoader(service, pluginScheduler);
    }

    @After
    public void deleteLicense() {
        licenseFile.delete();
    }

    @Test
    public void scheduledJobHandsOverANewOrChangedLicenseOnly() throws Exception {
        FileUtils.writeStringToFile(licenseFile, "first", StandardCharsets.UTF_8);
        Runnable job = startJob();

        job.run();
        verify(licenseHandler).setLicense("first");
        job.run();
        verifyNoMoreInteractions(licenseHandler);

        FileUtils.writeStringToFile(licenseFile, "second", StandardCharsets.UTF_8);
        // Pushes the modification time 10 seconds ahead, because a rewrite within the file
        // system's timestamp resolution could keep the old time, and the poll might then treat the
        // file as unchanged.
        licenseFile.setLastModified(licenseFile.lastModified() + 10000);
        job.run();
        verify(licenseHandler).setLicense("second");
    }

    @Test
    public void failedLoadIsRetriedAtTheNextPoll() throws Exception {
        FileUtils.writeStringToFile(licenseFile, "first", StandardCharsets.UTF_8);
        // Poll 1 throws and hands nothing over, poll 2 succeeds for the second call, and poll 3
        // finds the file already loaded, so the total is 2; job.run() not throwing also shows the
        // failure is absorbed before it reaches the scheduler.
        doThrow(new IllegalStateException("refused")).doNothing().when(licenseHandler).setLicense("first");
        Runnable job = startJob();

        job.run();
        job.run();
        job.run();
        verify(licenseHandler, times(2)).setLicense("first");
    }

    @Test
    public void nothingIsSetWithoutALicenseFile() {
        startJob().run();
        assertFalse(service.loadLicense());
        verifyNoInteractions(licenseHandler);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Runnable startJob() {
        // verify expects exactly one scheduleJob call, so each test may call this only once; the
        // start date and repeat interval go unchecked.
        loader.onStart();
        ArgumentCaptor<Map> jobData = ArgumentCaptor.forClass(Map.class);
        verify(pluginScheduler).scheduleJob(anyString(), eq(LicenseFileLoaderJob.class), jobData.capture(),
                any(Date.class), anyLong());
        // A new job per run, built with no arguments, so everything it uses has to reach it
        // through the captured map.
        return () -> new LicenseFileLoaderJob().execute(jobData.getValue());
    }
}
