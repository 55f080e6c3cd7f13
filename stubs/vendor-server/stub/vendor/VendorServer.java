/*
 * Stand-in for the vendor's Scan to Configure server, which can't be had here. It keeps the
 * configurations that the app exports, in memory, and serves what the app asks of the server:
 *   POST scantoweb/v5/stwsaveconfiguration.ashx            stores {"scantoweb":[{id, ...}]}, replies SUCCESS
 *   GET  scantoweb/v5/stwgetconfiguration.ashx?configureid  one line of JSON: the values plus javascript
 *   GET  barcode/scantoconfigure_stw.aspx?configureid       a page with the QR barcode STW::|id|title
 * Start it with the README's command; the tests start it themselves. The app finds it through the
 * webserver and webserviceurl strings (src/test/res points them at this machine).
 */
package stub.vendor;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class VendorServer {

    public static final int PORT = 8731;

    private final Map<String, JSONObject> configurations = new ConcurrentHashMap<>();
    private final HttpServer server;

    public VendorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/scantoweb/v5/stwsaveconfiguration.ashx", this::save);
        server.createContext("/scantoweb/v5/stwgetconfiguration.ashx", this::get);
        server.createContext("/barcode/scantoconfigure_stw.aspx", this::barcodePage);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void save(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONArray entries = new JSONObject(body).getJSONArray("scantoweb");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                configurations.put(entry.getString("id"), entry);
            }
            reply(exchange, 200, "text/plain", "SUCCESS");
        } catch (Exception e) {
            reply(exchange, 400, "text/plain", "ERROR: " + e.getMessage());
        }
    }

    private void get(HttpExchange exchange) throws IOException {
        JSONObject entry = configurations.get(configureId(exchange));
        if (entry == null) {
            reply(exchange, 200, "text/plain", "NOT FOUND");
            return;
        }
        try {
            JSONObject line = new JSONObject(entry.getJSONArray("values").getJSONObject(0).toString());
            if (entry.has("javascript")) {
                line.put("javascript", entry.getString("javascript"));
            }
            reply(exchange, 200, "application/json", line.toString() + "\n");
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", "ERROR: " + e.getMessage());
        }
    }

    private void barcodePage(HttpExchange exchange) throws IOException {
        String id = configureId(exchange);
        JSONObject entry = configurations.get(id);
        if (entry == null) {
            reply(exchange, 404, "text/plain", "NOT FOUND");
            return;
        }
        try {
            String title = entry.optString("title");
            String barcode = "STW::|" + id + "|" + title;
            BitMatrix matrix = new QRCodeWriter().encode(barcode, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                    + "<h2>Scan to Configure: " + escape(title) + "</h2>"
                    + "<img alt=\"" + escape(barcode) + "\" src=\"data:image/png;base64,"
                    + Base64.getEncoder().encodeToString(png.toByteArray()) + "\">"
                    + "<p>" + escape(barcode) + "</p></body></html>";
            reply(exchange, 200, "text/html; charset=utf-8", page);
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", "ERROR: " + e.getMessage());
        }
    }

    private static String configureId(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("configureid=")) {
                    return URLDecoder.decode(pair.substring("configureid=".length()), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new VendorServer(port);
        System.out.println("Vendor server stand-in listening on http://localhost:" + port + "/");
    }
}
