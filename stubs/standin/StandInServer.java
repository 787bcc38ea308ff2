/*
 * STAND-IN. This local HTTP server stands in for the app's outside servers, which no machine here
 * reaches: the remote-config API (config.example and cdn.app.cms.example, "api.php?id=39"), the
 * custom ad id API that the config names in externalThirdAPI, and the document conversion service
 * that the config names in externalPrimaryAPI (a document in, a zip of one PNG per page out).
 * It listens on 127.0.0.1 on a free port. Point the app at it with the system properties
 * config.url and config.cdn.url set to start() + "/api.php?id=39".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StandInServer {

    /** Written in config.json and custom_ads.json where the server's own base URL goes. */
    private static final String BASE_URL_PLACEHOLDER = "{{BASE_URL}}";

    private static HttpServer server;
    private static String baseUrl;
    private static volatile String configOverride;

    private StandInServer() {
    }

    /** Starts the server (once) and returns its base URL, e.g. "http://127.0.0.1:40123". */
    public static synchronized String start() throws IOException {
        if (server != null) {
            return baseUrl;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api.php", exchange -> answerJson(exchange,
                configOverride != null ? configOverride : resource("config.json")));
        server.createContext("/custom-ads", exchange -> answerJson(exchange, resource("custom_ads.json")));
        server.createContext("/convert", StandInServer::convert);
        server.start();
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            baseUrl = null;
        }
    }

    /** Serves this JSON (placeholder substituted) instead of config.json; null restores the file. */
    public static void setConfigOverride(String json) {
        configOverride = json;
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static void answerJson(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.replace(BASE_URL_PLACEHOLDER, baseUrl).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        answer(exchange, 200, body);
    }

    /** POST of the raw document bytes; PDFs come back as a zip of page_001.png, page_002.png, ... */
    private static void convert(HttpExchange exchange) throws IOException {
        byte[] document = readAll(exchange.getRequestBody());
        if (!new String(document, 0, Math.min(5, document.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            answer(exchange, 415, "only PDF documents are converted".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (PDDocument pdf = Loader.loadPDF(document); ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            PDFRenderer renderer = new PDFRenderer(pdf);
            for (int i = 0; i < pdf.getNumberOfPages(); i++) {
                zip.putNextEntry(new ZipEntry(String.format("page_%03d.png", i + 1)));
                ImageIO.write(renderer.renderImageWithDPI(i, 96), "png", zip);
                zip.closeEntry();
            }
        } catch (IOException e) {
            answer(exchange, 422, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        answer(exchange, 200, zipBytes.toByteArray());
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
