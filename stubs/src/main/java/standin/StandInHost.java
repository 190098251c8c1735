/*
 * Builds the plug-in around one shared list: the four services go in first, then each component
 * from atlassian-plugin.xml in descriptor order, so a constructor gets only objects listed before
 * it; servlets are made last. onStart runs after Jetty has started, and every timer run creates a
 * new job instance, so nothing kept in a job instance survives to the next run.
 */
package standin;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.atlassian.sal.api.scheduling.PluginScheduler;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.Servlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host web application that loads this plug-in; it is not the host. It offers the services the
 * plug-in imports, creates the components and servlets that atlassian-plugin.xml names, serves the servlets at
 * /plugins/servlet with embedded Jetty and then starts the LifecycleAware components. Its license handler keeps and
 * logs the text it is handed and validates nothing.<br>
 * Settings (system properties): host.port (8080), host.displayName (JIRA), host.home (the working directory).
 */
public class StandInHost {

    private static final Logger log = LoggerFactory.getLogger(StandInHost.class);

    public static void main(String[] args) throws Exception {
        final int port = Integer.getInteger("host.port", 8080);
        final List<Object> objects = new ArrayList<Object>();
        objects.add(new ApplicationProperties() {

            public String getBaseUrl() {
                return "http://localhost:" + port;
            }

            public String getDisplayName() {
                return System.getProperty("host.displayName", "JIRA");
            }

            public File getHomeDirectory() {
                return new File(System.getProperty("host.home", System.getProperty("user.dir")));
            }
        });
        objects.add(new LicenseHandler() {

            private String license;

            public void setLicense(String license) {
                this.license = license;
                log.info("License handed to the license handler: {}", license);
            }
        });
        final Timer timer = new Timer("PluginScheduler");
        objects.add((PluginScheduler) (jobKey, jobClass, jobDataMap, startTime, repeatInterval) -> timer
                .schedule(new TimerTask() {

                    public void run() {
                        try {
                            jobClass.newInstance().execute(jobDataMap);
                        } catch (Exception e) {
                            log.error("Job " + jobKey + " failed", e);
                        }
                    }
                }, startTime, repeatInterval));
        objects.add((PluginAccessor) StandInHost.class.getClassLoader()::getResourceAsStream);

        Document descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(StandInHost.class.getClassLoader().getResourceAsStream("atlassian-plugin.xml"));
        NodeList components = descriptor.getElementsByTagName("component");
        for (int i = 0; i < components.getLength(); i++) {
            objects.add(create(((Element) components.item(i)).getAttribute("class"), objects));
        }
        ServletContextHandler context = new ServletContextHandler();
        NodeList servlets = descriptor.getElementsByTagName("servlet");
        for (int i = 0; i < servlets.getLength(); i++) {
            Element servlet = (Element) servlets.item(i);
            String urlPattern = servlet.getElementsByTagName("url-pattern").item(0).getTextContent();
            context.addServlet(new ServletHolder((Servlet) create(servlet.getAttribute("class"), objects)),
                    "/plugins/servlet" + urlPattern);
        }
        Server server = new Server(port);
        server.setHandler(context);
        server.start();

        for (Object object : objects) {
            if (object instanceof LifecycleAware) {
                ((LifecycleAware) object).onStart();
            }
        }
        server.join();
    }

    /**
     * Calls the class's public constructor with arguments matched by type from the objects made so far.
     */
    private static Object create(String className, List<Object> objects) throws Exception {
        Constructor<?> constructor = Class.forName(className).getConstructors()[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (Object object : objects) {
                // When several objects fit a parameter, the one added last is used.
                if (types[i].isInstance(object)) {
                    arguments[i] = object;
                }
            }
            if (arguments[i] == null) {
                throw new IllegalStateException("Nothing of type " + types[i].getName() + " for " + className);
            }
        }
        return constructor.newInstance(arguments);
    }
}
