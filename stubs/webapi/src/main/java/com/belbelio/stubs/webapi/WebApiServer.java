/*
 * Runs a loopback JSON HTTP server whose one context handler dispatches on the exact path and, for
 * /connect, the method, answering every case through send, which serialises with Gson, or error,
 * which wraps one message as an errors list. Accounts live in a concurrent map keyed by lowercased
 * email with the password as value, so createAccount's putIfAbsent refuses a second address
 * differing only in case, and authenticated checks Basic credentials against that map. Any
 * RuntimeException, such as malformed JSON, a non-object body or undecodable Base64, becomes a 400
 * with its message. The default port is 18451; port 0 lets the system pick one, which getPort
 * reports.
 */
package com.belbelio.stubs.webapi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's web service (user accounts and licences), which cannot be had: a small
 * HTTP server on 127.0.0.1 speaking the JSON API the project's web client calls. Accounts are
 * really created and verified, held in memory while it runs; every licence request is refused.
 *
 * <p>usage: java -cp webapi.jar:gson.jar com.belbelio.stubs.webapi.WebApiServer [PORT [PARENT_PID]]
 * (it stops by itself once the process PARENT_PID ends).
 */
public class WebApiServer {
    private static final List<Map<String, Object>> COUNTRIES = List.of(
            Map.of("id", 1, "name", "Germany"), Map.of("id", 2, "name", "India"), Map.of("id", 3, "name", "Japan"),
            Map.of("id", 4, "name", "United Kingdom"), Map.of("id", 5, "name", "United States"));
    private static final List<Map<String, Object>> STATES = List.of(
            Map.of("code", "CA", "name", "California"), Map.of("code", "NY", "name", "New York"),
            Map.of("code", "TX", "name", "Texas"));
    private static final List<Map<String, Object>> LANGUAGES = List.of(
            Map.of("id", 1, "code", "en"), Map.of("id", 2, "code", "de"), Map.of("id", 3, "code", "ja"));

    private final Gson gson = new Gson();
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final HttpServer server;

    public WebApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (path.equals("/api/v1/connect-test")) {
                send(exchange, 200, Map.of("Result", true, "message", "The service is available."));
            } else if (path.equals("/api/v1/connect-data")) {
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                if (query.contains("type=countries")) {
                    send(exchange, 200, COUNTRIES);
                } else if (query.contains("type=states")) {
                    send(exchange, 200, STATES);
                } else if (query.contains("type=languages")) {
                    send(exchange, 200, LANGUAGES);
                } else {
                    error(exchange, 400, "Unknown data type.");
                }
            } else if (path.equals("/api/v1/connect") && method.equals("POST")) {
                createAccount(exchange);
            } else if (path.equals("/api/v1/connect") && method.equals("GET")) {
                if (authenticated(exchange) != null) {
                    send(exchange, 200, Map.of("Result", true));
                } else {
                    error(exchange, 401, "The email address or password is not correct.");
                }
            } else if (path.equals("/api/v1/licence")) {
                if (authenticated(exchange) == null) {
                    error(exchange, 401, "The email address or password is not correct.");
                } else {
                    error(exchange, 400, "This service issues no licences: the request is refused.");
                }
            } else {
                error(exchange, 404, "Not found: " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "Bad request: " + e.getMessage());
        }
        System.out.println(method + " " + exchange.getRequestURI() + " -> " + exchange.getResponseCode());
    }

    private void createAccount(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String email = body.has("email_address") ? body.get("email_address").getAsString().trim() : "";
        String password = body.has("user_password") ? body.get("user_password").getAsString() : "";
        if (email.indexOf('@') <= 0) {
            error(exchange, 400, "A valid email address is required.");
        } else if (password.isEmpty()) {
            error(exchange, 400, "A password is required.");
        } else if (accounts.putIfAbsent(email.toLowerCase(), password) != null) {
            error(exchange, 400, "An account already exists for " + email + ".");
        } else {
            send(exchange, 200, Map.of("Result", true, "infoMessage", "The account " + email + " was created.", "infoNumber", 0));
        }
    }

    /** @return the email of the account the request's Basic credentials name, or null */
    private String authenticated(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String token = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = token.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String email = token.substring(0, colon).toLowerCase();
        return token.substring(colon + 1).equals(accounts.get(email)) ? email : null;
    }

    private void error(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, code, Map.of("errors", List.of(message)));
    }

    private void send(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] data = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18451;
        WebApiServer server = new WebApiServer(port);
        System.out.println("Web service stand-in listening on http://127.0.0.1:" + server.getPort());
        if (args.length > 1) {
            ProcessHandle.of(Long.parseLong(args[1])).ifPresent(parent -> parent.onExit().join());
            server.stop();
        }
    }
}
