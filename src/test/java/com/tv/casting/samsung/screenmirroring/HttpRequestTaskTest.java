/*
 * Runs HttpRequestTask from start to finish against a loopback HttpServer, and records which
 * RequestCallback methods run and in what order. The server in start() logs each request's method,
 * path, X-Key header and body into seen, and answers with the three-digit status taken from the
 * path. run() builds one task, executes it, and pumps the main looper until a success or error
 * callback appears. Each test compares that callback trace, such as progress, parse, success for a
 * 200, and checks seen for what went over the wire. The offline cases clear the active network, so
 * they must come after the online ones in that test.
 */
package com.tv.casting.samsung.screenmirroring;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tv.casting.samsung.screenmirroring.utils.HttpRequestTask;

import org.json.JSONException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HttpRequestTask against a server on this machine that answers /STATUS[/empty] and notes each request. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest {
    /**
     * A Vector because server handler threads append while the test thread reads. It is shared by
     * every test and never cleared, so assertions use contains instead of exact contents.
     */
    private static final List<String> seen = new Vector<>();
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        AppRun.servers();
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        // Binding to loopback keeps the server local to this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Each entry reads "METHOD path key body". A missing header prints as "null", and an
            // empty body leaves a trailing space, as in "GET /200 v ".
            seen.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("X-Key")
                    + " " + new String(exchange.getRequestBody().readAllBytes()));
            // substring(1, 4) takes the three characters after the leading slash, so "/200/post"
            // gives status 200 and body "body200". A path ending in "empty" answers with no bytes.
            byte[] body = path.endsWith("empty") ? new byte[0] : ("body" + path.substring(1, 4)).getBytes();
            // A length of -1 tells HttpServer the response has no body. Because the status is
            // parsed from the path, every path sent to this server must begin with a three-digit
            // code.
            exchange.sendResponseHeaders(Integer.parseInt(path.substring(1, 4)), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void getAndPostWithHeadersReachParseThenSuccess() throws Exception {
        AppRun.wifiUp();
        assertEquals("[progress, parse body200 off main, success]", run(0, base + "/200", "v"));
        // Code 0 arrives as a GET with no body. Code 11111 arrives as a POST carrying
        // getRequestBody's "a=1", as the check on seen confirms.
        assertEquals("[progress, parse body200 off main, success]", run(11111, base + "/200/post", "w"));
        assertTrue(seen.toString(), seen.contains("GET /200 v ") && seen.contains("POST /200/post w a=1"));
    }

    @Test
    public void failuresReachShowErrorWithOnlineOrOfflineMessage() throws Exception {
        AppRun.wifiUp();
        Application app = RuntimeEnvironment.getApplication();
        String server = app.getString(R.string.str_error_internal_server_error);
        String offline = app.getString(R.string.str_error_no_internet_connection);
        // A 401 is still handed to parseResponse and ends in onSuccess, the same trace as a 200.
        assertEquals("[progress, parse body401 off main, success]", run(0, base + "/401", null));
        // A 500 skips parsing and reports the internal-server-error string with status 500.
        assertEquals("[progress, error " + server + " 500]", run(0, base + "/500", null));
        assertEquals("[progress, error " + app.getString(R.string.str_error_unknown) + " 200]", run(0, base + "/200/empty", null));
        // A JSONException from parseResponse turns an otherwise good 200 into the server-error
        // message, and onSuccess is not called.
        assertEquals("[progress, parse body200 off main, error " + server + " 200]", run(0, base + "/200/json", null));
        // A URL with a space in the host, a non-URL and null all fail before any HTTP status
        // exists, so the status is -1 while online.
        for (String bad : new String[] {"http://bad host/", "not a url", null}) {
            assertEquals(bad, "[progress, error " + server + " -1]", run(0, bad, null));
        }
        // With no active network, the same failures carry the no-internet message instead, and the
        // status is kept: 404 stays 404 and a request with no HTTP answer stays -1.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("[progress, error " + offline + " 404]", run(0, base + "/404", null));
        assertEquals("[progress, error " + offline + " -1]", run(0, "http://127.0.0.1:1/", null));
        assertEquals("[progress, error " + offline + " -1]", run(0, "not a url", null));
    }

    /** Runs one task; returns the callbacks reached, in order. */
    private static String run(int code, String url, String key) throws InterruptedException {
        // A Vector, because parseResponse and the other callbacks may run on a background thread
        // (the traces expect "off main").
        List<String> calls = new Vector<>();
        new HttpRequestTask(RuntimeEnvironment.getApplication(), code, url, null, new HttpRequestTask.RequestCallback() {
            public HashMap<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // key may be null; HashMap accepts a null value, and the failure test relies on
                // that.
                headers.put("X-Key", key);
                return headers;
            }
            public RequestBody getRequestBody() { return RequestBody.create(MediaType.parse("text/plain"), "a=1"); }
            public void showProgress() { calls.add("progress"); }
            public void showError(String message, int status) { calls.add("error " + message + " " + status); }
            public void onSuccess() { calls.add("success"); }
            public void parseResponse(String body) throws JSONException {
                // Records whether parsing ran on the main looper. Every expected trace says "off
                // main".
                calls.add("parse " + body + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main"));
                // URLs ending in "json" make parsing throw, to exercise the error path that
                // follows a parse.
                if (url.endsWith("json")) throw new JSONException("bad");
            }
        }).execute();
        // Polls for up to 10 s of real time until the trace contains success or error. Each round
        // idles the main looper for 50 ms so posted callbacks run, then sleeps 10 ms so the
        // background request can move on. On timeout the partial trace is returned, so a failing
        // assertion shows how far the task got.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !calls.toString().matches(".*(success|error).*"); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return calls.toString();
    }
}
