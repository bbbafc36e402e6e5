/*
 * Starts the web application once, on first use, in an embedded Jetty server on a free port. Tests
 * reach it from inside, through the Application object in the servlet context and logged-in
 * Sessions. They reach it from outside through Browser objects that send HTTP requests to the
 * server's base address. Every entry point calls start first, so whichever test comes first starts
 * the server, and the rest reuse the static webapp and base. connectionsLeftOpenBy combines both
 * sides to count the database connections that a piece of work left open.
 */
package com.lanvinix;

import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * The web application as it runs, started once for the whole test run in Jetty with its own
 * web.xml and data source (the PostgreSQL that scripts/postgres.sh started), plus the pages of
 * src/test/webapp; and browsers that use it over HTTP.
 */
public class TestApp {

    private static WebAppContext webapp;
    private static String base;

    private static synchronized void start() {
        // synchronized together with this check makes the server start only once, even when tests
        // call from several threads.
        if (webapp != null) {
            return;
        }
        try {
            // Port 0 lets the system choose a free port, which is read back into base after start.
            Server server = new Server(0);
            webapp = new WebAppContext();
            webapp.setContextPath("/");
            // Serves the application's pages and the test-only pages together as one web root.
            webapp.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/webapp" }));
            // With parent-first loading, the webapp uses the test classpath's classes, so the
            // Application object it stores has the class that application() casts to.
            webapp.setParentLoaderPriority(true);
            webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new MetaInfConfiguration(), new WebXmlConfiguration(),
                    new EnvConfiguration(), new PlusConfiguration(), new AnnotationConfiguration() });
            // Jars on the test classpath whose names match this pattern are scanned as if they
            // were in WEB-INF/lib.
            webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/(apache-jsp|jquery-easyui)-[^/]*\\.jar$");
            server.setHandler(webapp);
            server.start();
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The address that the running application answers at, ending in "/".
     */
    public static String url() {
        start();
        return base;
    }

    public static Application application() {
        start();
        return (Application) webapp.getServletContext().getAttribute("pApplication");
    }

    /**
     * A session of the running application, logged in as the seeded user.
     */
    public static Session session() {
        // Each call makes a new session.
        Session session = application().newSession();
        session.logIn("admin", "admin", "FTRACK");
        return session;
    }

    /**
     * How many of the connections that the job opened it left open: while it runs, the data
     * source names its new connections after it.
     */
    public static int connectionsLeftOpenBy(Runnable job) {
        PGSimpleDataSource source = (PGSimpleDataSource) application().getConnection().getDs();
        // System.nanoTime makes the name unique to this call, so connections from earlier jobs are
        // not counted.
        String before = source.getApplicationName(), name = "job" + System.nanoTime();
        source.setApplicationName(name);
        try {
            job.run();
        } finally {
            // Restored even when the job throws, so later connections keep the data source's usual
            // name.
            source.setApplicationName(before);
        }
        // The count runs after the name is restored, so the connection this query uses is not
        // counted. Only connections still open appear in pg_stat_activity.
        return Tools.getCountQuery(session(), "SELECT COUNT(*) FROM pg_stat_activity WHERE application_name='" + name + "'");
    }

    /**
     * A browser: it keeps its cookies, so its HTTP session, from one request to the next.
     */
    public static class Browser {

        /**
         * Each Browser has its own CookieManager, so two Browsers hold separate HTTP sessions.
         */
        private HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        public HttpResponse<String> request(String path, String... namesAndValues) {
            start();
            StringBuilder form = new StringBuilder();
            // Arguments are taken as name, value pairs, and an odd last name is ignored. Values
            // are URL-encoded as UTF-8 but names are not, so "q", "a b" gives "q=a+b".
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                form.append(form.length() > 0 ? "&" : "").append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
            }
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
            // Without pairs the builder's default GET is sent; with any pair, the fields go as a
            // POST form body.
            if (namesAndValues.length > 0) {
                request.header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString(form.toString()));
            }
            return send(request);
        }

        private HttpResponse<String> send(HttpRequest.Builder request) {
            try {
                return this.client.send(request.build(), HttpResponse.BodyHandlers.ofString());
            } catch (Exception e) {
                // Wraps the checked IOException and InterruptedException so that tests need not
                // declare them.
                throw new IllegalStateException(e);
            }
        }

        /**
         * The body of a GET of the path, or of a POST of the form fields given as name, value...
         */
        public String get(String path, String... namesAndValues) {
            return request(path, namesAndValues).body();
        }

        /**
         * Posts a file as a multipart form does; gives the answer.
         */
        public String upload(String path, String fileName, byte[] content) {
            // The boundary must not occur in the content; the nanoTime suffix makes it differ for
            // each upload.
            String boundary = "----upload" + System.nanoTime();
            // The part is named "file". The content is copied between head and tail unchanged, so
            // binary bytes are sent as they are.
            byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[head.length + content.length + tail.length];
            System.arraycopy(head, 0, body, 0, head.length);
            System.arraycopy(content, 0, body, head.length, content.length);
            System.arraycopy(tail, 0, body, head.length + content.length, tail.length);
            return send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(body))).body();
        }

        /**
         * Logs in through Check as the log-in page does; gives Check's answer.
         */
        public String logIn(String login, String password) {
            // Each value goes as the hex digits of its UTF-8 bytes, made by
            // Tools.stringToHexString, in a GET of the ftrack address.
            return get("ftrack?action=Check&a=" + Tools.stringToHexString(login) + "&b=" + Tools.stringToHexString(password)
                    + "&d=" + Tools.stringToHexString("0") + "&e=" + Tools.stringToHexString("false"));
        }

        public Browser logIn() {
            // Logs in as the seeded user and returns this Browser, so calls can be chained.
            logIn("admin", "admin");
            return this;
        }
    }
}
