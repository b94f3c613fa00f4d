// Stand-in for the company's server, which cannot be had here: a small HTTP server on this machine
// that answers the app's login, employees and logs requests. Its accounts and each account's
// employees come from accounts.json beside this file; the logs it accepts are kept in memory and
// listed on GET logs so a run can see what arrived. Port 8089 (R.string.server_url) unless given.
package companyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CompanyServer {
    private static final String[] LOG_FIELDS = {"employee", "date", "log_time", "log_type", "sync_id"};

    private final HttpServer server;
    private final JsonArray accounts;
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final JsonArray logs = new JsonArray();

    public CompanyServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                CompanyServer.class.getResourceAsStream("accounts.json"), StandardCharsets.UTF_8)) {
            accounts = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("accounts");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new CompanyServer(port);
        System.out.println("Company server stand-in on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        try {
            JsonObject body = read(exchange.getRequestBody());
            if (route.equals("POST /login")) {
                login(exchange, body);
                return;
            }
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            JsonObject account = token == null ? null : sessions.get(token.replaceFirst("^Token ", ""));
            if (account == null) {
                reply(exchange, 401, message("Invalid token."));
            } else if (route.equals("GET /employees")) {
                reply(exchange, 200, account.get("employees"));
            } else if (route.equals("POST /logs")) {
                for (String field : LOG_FIELDS) {
                    if (!body.has(field) || body.get(field).isJsonNull()) {
                        reply(exchange, 400, message(field + " is required."));
                        return;
                    }
                }
                synchronized (logs) {
                    logs.add(body);
                }
                reply(exchange, 201, body);
            } else if (route.equals("GET /logs")) {
                synchronized (logs) {
                    reply(exchange, 200, logs.deepCopy());
                }
            } else {
                reply(exchange, 404, message("Not found."));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, message("Malformed request: " + e.getMessage()));
        }
    }

    private void login(HttpExchange exchange, JsonObject credentials) throws IOException {
        for (JsonElement element : accounts) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("email").equals(credentials.get("email"))
                    && account.get("password").equals(credentials.get("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, account);
                JsonObject session = new JsonObject();
                session.addProperty("token", token);
                session.add("company_name", account.get("company_name"));
                session.add("email", account.get("email"));
                session.add("emp_id_digits", account.get("emp_id_digits"));
                reply(exchange, 200, session);
                return;
            }
        }
        reply(exchange, 401, message("Unable to log in with provided credentials."));
    }

    private static JsonObject read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8").trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private static void reply(HttpExchange exchange, int code, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
