/*
 * Runs an HTTP server on loopback that keeps accounts in memory and answers form-encoded calls
 * with JSON replies built from settings.json. handle merges the query and body parameters, with
 * the body winning on a repeated key, and looks up the caller by access_token. It then serves
 * either an HTML page named after /page/ or the JSON reply from answer. Requests are handled one
 * at a time because handle is synchronized. A reply that comes out as {}, which happens only for a
 * path answer does not know, is sent with status 404; all others get 200. start must run before
 * url or stop, since both read the server it creates.
 */
package com.selrifen.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game's account server, which cannot be had here: a small HTTP server on
 * loopback, with the accounts in memory, that answers every call NetworkOperator makes. The SDK
 * config, the pages' titles and the inbox each new account gets come from settings.json beside it;
 * links there that start with "/" point at this server.
 * Run: mvn -q compile exec:java -Dexec.mainClass=com.selrifen.server.AccountServer [-Dexec.args=PORT]
 */
public class AccountServer implements HttpHandler {

    private final JsonObject settings;
    private final List<Map<String, String>> accounts = new ArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        AccountServer accountServer = new AccountServer();
        System.out.println("Account server at " + accountServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8085));
    }

    public AccountServer() throws IOException {
        try (Reader reader = new InputStreamReader(AccountServer.class.getResourceAsStream("settings.json"), StandardCharsets.UTF_8)) {
            settings = new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /**
     * Listens on the loopback port (0: any free one) and answers its own address.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return url();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        Map<String, String> account = find("access_token", params.get("access_token"));
        String body;
        String type = "application/json";
        if (path.startsWith("/page/") && settings.getAsJsonObject("pages").has(path.substring(6))) {
            type = "text/html";
            body = "<html><body><h1>" + settings.getAsJsonObject("pages").get(path.substring(6)).getAsString() + "</h1>"
                    + (account == null ? "" : "<p>" + account.get("username") + " #" + account.get("user_id") + "</p>")
                    + (params.containsKey("role_id") ? "<p>" + params.get("role_id") + " @ " + params.get("server_id") + "</p>" : "")
                    + "</body></html>";
        } else {
            Object reply = answer(path, params, account);
            body = reply == null ? "{}" : new Gson().toJson(reply);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(body.equals("{}") ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object answer(String path, Map<String, String> params, Map<String, String> account) {
        switch (path) {
            case "/sdk/config":
                JsonObject config = settings.getAsJsonObject("config").deepCopy();
                for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
                    if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsString().startsWith("/")) {
                        entry.setValue(new Gson().toJsonTree(url() + entry.getValue().getAsString().substring(1)));
                    }
                }
                return reply(0, null, config);
            case "/user/exist":
                String key = params.containsKey("email") ? "email" : "username";
                return reply(0, null, Collections.singletonMap("user_exist", find(key, params.get(key)) != null));
            case "/user/register":
                String taken = taken(params);
                return taken != null ? reply(1, taken, null) : reply(0, null, user(newAccount(params)));
            case "/user/login":
                Map<String, String> user = find("username", params.get("username"));
                if (user == null || !user.get("password").equals(params.get("password"))) {
                    return reply(1, "Wrong username or password", null);
                }
                return reply(0, null, user(user));
            case "/user/quick_login":
                Map<String, String> guest = find("device_id", params.get("device_id"));
                return reply(0, null, user(guest != null ? guest : newAccount(params)));
            case "/user/link":
                taken = account == null ? "Please log in again" : taken(params);
                if (taken != null) {
                    return reply(1, taken, null);
                }
                account.put("username", params.get("username"));
                account.put("password", params.get("password"));
                return reply(0, null, user(account));
            case "/user/inbox":
                Map<String, Object> inbox = new LinkedHashMap<>();
                inbox.put("errorCode", account == null ? 1 : 0);
                if (account != null) {
                    JsonArray messages = settings.getAsJsonArray("inbox");
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("total_unread", messages.size());
                    data.put("messages", messages);
                    inbox.put("data", data);
                }
                return inbox;
            default:
                return null;
        }
    }

    /**
     * Why a username or email cannot be had, or null when both are free.
     */
    private String taken(Map<String, String> params) {
        if (params.get("username") == null || params.get("username").isEmpty()) {
            return "A username is needed";
        }
        if (find("username", params.get("username")) != null) {
            return "This username is already taken";
        }
        return find("email", params.get("email")) != null ? "This email is already in use" : null;
    }

    private Map<String, String> newAccount(Map<String, String> params) {
        Map<String, String> account = new HashMap<>(params);
        account.put("user_id", String.valueOf(accounts.size() + 1));
        account.put("access_token", UUID.randomUUID().toString());
        account.put("verify_token", UUID.randomUUID().toString());
        accounts.add(account);
        return account;
    }

    private Map<String, String> find(String key, String value) {
        for (Map<String, String> account : accounts) {
            if (value != null && value.equals(account.get(key))) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, String> user(Map<String, String> account) {
        Map<String, String> user = new LinkedHashMap<>();
        for (String key : new String[]{"user_id", "username", "email", "access_token", "verify_token"}) {
            user.put(key, account.containsKey(key) ? account.get(key) : "");
        }
        return user;
    }

    private static Map<String, Object> reply(int errorCode, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error_code", errorCode);
        reply.put("message", message == null ? "OK" : message);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }
}
