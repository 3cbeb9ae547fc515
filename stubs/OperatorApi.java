/*
 * Stand-in for the operator API, which this project can't reach: a small HTTP server on
 * 127.0.0.1 that answers the pin check and the login from the accounts in stubs/accounts.csv
 * (pin, server, type, user, password, balance). Run: java stubs/OperatorApi.java [port] [file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class OperatorApi {
    public static final int PORT = 8642;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, Path.of(args.length > 1 ? args[1] : "stubs/accounts.csv"));
        System.out.println("Operator API stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }

    public static HttpServer start(int port, Path accounts) throws IOException {
        List<String[]> rows = Files.readAllLines(accounts).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#"))
                .map(l -> l.trim().split(","))
                .collect(Collectors.toList());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // GET ?user=1&pwd=1&pin=P -> "server,type", or "Invalid pin".
        server.createContext("/checkapi", ex -> {
            String[] row = find(rows, query(ex.getRequestURI().getRawQuery()).get("pin"));
            reply(ex, 200, row == null ? "Invalid pin" : row[1] + "," + row[2]);
        });
        // POST ?pin=P&Credit=1 with form fields username, password, phone -> the balance, or 403.
        server.createContext("/login", ex -> {
            String[] row = find(rows, query(ex.getRequestURI().getRawQuery()).get("pin"));
            Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean ok = row != null && row[3].equals(form.get("username")) && row[4].equals(form.get("password"));
            reply(ex, ok ? 200 : 403, ok ? row[5] : "Forbidden");
        });
        server.start();
        return server;
    }

    private static String[] find(List<String[]> rows, String pin) {
        return rows.stream().filter(r -> r[0].equals(pin)).findFirst().orElse(null);
    }

    private static Map<String, String> query(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) {
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return m;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
