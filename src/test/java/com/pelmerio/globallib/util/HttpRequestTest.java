/*
 * Tests HttpRequest against a local HttpServer that starts before each test and stops after it.
 * The server echoes method, query and body, serves fixed JSON at /json, broken JSON at /bad and a
 * 404 at /missing. request() hands a callback to one HttpRequest call and pumps the main looper
 * until onSuccess or onError stores the ResponseData. The tests then check its text, JSON, error
 * code and status.
 */
package com.pelmerio.globallib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.pelmerio.bfnotes.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import com.pelmerio.MainLooper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private String base;
    private HttpRequest.ResponseData result;
    private boolean success;

    @Before
    public void startServer() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Port 0 asks for a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Other paths echo e.g. "GET q=milk ". The query reads "null" when absent, and the
            // body may be empty.
            String text = path.equals("/json") ? "{\"notes\": 3}" : path.equals("/bad") ? "{notes" :
                    exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + body;
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // /missing still sends a body, so the empty text checked later comes from HttpRequest.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void request(Consumer<HttpRequest.ResponseCallback> call) throws InterruptedException {
        // Cleared first so the wait cannot end on the previous request's result.
        result = null;
        call.accept(new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(HttpRequest.ResponseData r) {
                result = r;
                success = true;
            }

            @Override
            public void onError(HttpRequest.ResponseData r) {
                result = r;
                success = false;
            }
        });
        MainLooper.idleUntil(() -> result != null);
    }

    @Test
    public void getPostAndJson() throws Exception {
        Bundle params = new Bundle();
        params.putString("q", "milk");
        // The int value is not sent; only q=milk shows up in the echo.
        params.putInt("skipped", 1);

        request(cb -> HttpRequest.get(base + "/echo", params, cb));
        assertTrue(success);
        // GET puts the params in the query and sends no body, hence the trailing space.
        assertEquals("GET q=milk ", result.getText());

        request(cb -> HttpRequest.post(base + "/echo", params, cb));
        assertTrue(success);
        // POST sends the params in the body and no query.
        assertEquals("POST null q=milk", result.getText());

        request(cb -> HttpRequest.getJSON(base + "/json", null, cb));
        assertTrue(success);
        assertEquals(3, result.getJSONObject().getInt("notes"));
    }

    @Test
    public void errorsCarryTheirCodes() throws Exception {
        request(cb -> HttpRequest.get(base + "/missing", null, cb));
        assertFalse(success);
        // A 404 is reported as ERROR_HTTP_CONNECTION, with the status code kept and empty text.
        assertEquals(HttpRequest.ERROR_HTTP_CONNECTION, result.getError());
        assertEquals(404, result.getStatusCode());
        assertEquals("", result.getText());

        request(cb -> HttpRequest.getJSON(base + "/bad", null, cb));
        assertFalse(success);
        // Bad JSON on a 200 gives ERROR_PARSE_JSON and keeps the status.
        assertEquals(HttpRequest.ERROR_PARSE_JSON, result.getError());
        assertEquals(200, result.getStatusCode());

        request(cb -> HttpRequest.get("no-scheme/path", null, cb));
        assertFalse(success);
        // A URL with no scheme is reported as ERROR_MALFORMED_URL.
        assertEquals(HttpRequest.ERROR_MALFORMED_URL, result.getError());

        // With the server down the request fails with ERROR_IO and status 0.
        server.stop(0);
        request(cb -> HttpRequest.get(base + "/echo", null, cb));
        assertFalse(success);
        assertEquals(HttpRequest.ERROR_IO, result.getError());
        assertEquals(0, result.getStatusCode());
    }
}
