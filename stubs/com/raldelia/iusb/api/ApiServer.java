// Replacement for the vendor's API server (interface.php), which cannot be reached here: a small
// HTTP server on a loopback port, its state in memory, starting empty. It reads the form fields as
// ApiClient sends them and answers in plain text, as the vendor's server does.
package com.raldelia.iusb.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer implements HttpHandler {
    private final HttpServer server;
    /** Each device's item, by app name and device id. */
    private final Map<String, String> items = new ConcurrentHashMap<String, String>();
    /** The item each transfer code was set with, by app name and code. */
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    /** Starts on the given loopback port; 0 takes a free one. */
    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The address for the iusb.api.url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/interface.php";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestBody());
        String answer = answer(form);
        byte[] body = (answer == null ? "Bad request" : answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(Map<String, String> form) {
        String action = form.get("action");
        String device = form.get("device_id");
        String app = form.get("app_name");
        if (action == null || device == null || app == null) return null;
        String key = app + "\n" + device;
        if (action.equals("register") || action.equals("set_item")) {
            String item = form.get("item");
            if (item == null) return null;
            items.put(key, item);
            return "1";
        } else if (action.equals("get_item")) {
            String item = items.get(key);
            return item == null ? "0" : item;
        }
        String code = form.get("transfer_code");
        if (code == null) return null;
        if (action.equals("set_transfer_code")) {
            String item = items.get(key);
            codes.put(app + "\n" + code, item == null ? "0" : item);
            return "1";
        } else if (action.equals("transfer_app")) {
            String item = codes.get(app + "\n" + code);
            if (item == null) return "0";
            items.put(key, item);
            return item;
        }
        return null;
    }

    private static Map<String, String> parse(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
