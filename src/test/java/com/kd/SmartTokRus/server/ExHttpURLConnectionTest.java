/*
 * Runs a JDK HttpServer on a free loopback port. Its handler records each request as the method
 * plus either the raw query or, when there is none, the body, and answers 200 with no body. The
 * tests call ExHttpURLConnection.connect overloads and check both the recorded request and the
 * response code the listener reports. They wait on each queue with a time limit, so a missing
 * result fails the test instead of hanging it.
 */
package com.kd.SmartTokRus.server;

import static org.junit.Assert.assertEquals;

import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.server.network.http.ExHttpURLConnection;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Form requests (hosts.md 1.1): method, URL-encoded parameters, and the code a failed request reports. */
@RunWith(RobolectricTestRunner.class)
public class ExHttpURLConnectionTest {
    /**
     * The handler and listener may run off the test thread, so results pass through blocking
     * queues. add throws if more than four pile up.
     */
    final BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);
    final BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(4);
    final ExHttpURLConnection.ConnectListener listener = new ExHttpURLConnection.ConnectListener() {
        public void OnStart() {
        }
        public void OnFinish(String result, int responseCode) {
            codes.add(responseCode);
        }
    };
    HttpServer server;
    String url;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // getRawQuery keeps the percent-encoding, so the recorded text is what was actually
            // sent.
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + (query != null ? query
                    : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // A length of -1 tells HttpServer there is no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static HashMap<String, String> param(String key, String value) {
        HashMap<String, String> p = new HashMap<>();
        p.put(key, value);
        return p;
    }

    @Test
    public void activityOverloadSendsTheChosenMethod() throws Exception {
        // Calls the BaseActivity overload with a null activity. With "GET", the parameters arrive
        // in the query string.
        ExHttpURLConnection.connect((BaseActivity) null, url, "GET", param("device_id", "0A1B"), "UTF-8", false, listener);
        assertEquals("GET device_id=0A1B", requests.poll(5, TimeUnit.SECONDS));
        assertEquals(200, (int) codes.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void valuesWithSeparatorsAndSpacesArriveWhole() throws Exception {
        String name = "Anna Lee & Co=1+2";
        // The overload without a method argument sends POST, so the parameters arrive in the body.
        ExHttpURLConnection.connect(url, param("UserName", name), listener);
        String form = requests.poll(5, TimeUnit.SECONDS).substring("POST ".length());
        // The &, =, + and spaces in the value must be encoded: splitting on & gives one part, and
        // decoding gives back the exact name.
        assertEquals(1, form.split("&").length);
        assertEquals(name, URLDecoder.decode(form.substring("UserName=".length()), StandardCharsets.UTF_8));
    }

    @Test
    public void refusedConnectionIsNotReportedAsSuccess() throws Exception {
        int port;
        // Binds a free port and closes it right away, so nothing is listening there when connect
        // runs.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        ExHttpURLConnection.connect("http://127.0.0.1:" + port + "/api", param("UserID", "tester"), listener);
        // A refused connection must report code 0, not 200.
        assertEquals(0, (int) codes.poll(10, TimeUnit.SECONDS));
    }
}
