/*
 * Replacement for the shop's REST server, which can't be had here. It serves what the app calls:
 * the catalogue and the users from the data files beside it (stubs/shop/data), sign-in sessions
 * named by the JSESSIONID cookie, and each session's cart, kept in memory. Every API request needs
 * a Basic Authorization header; errors answer {"error":{"message":...}}.
 * The tests and the start run it in-process; alone:
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=shop.ShopServer
 */
package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

    /**
     * Takes the first JSESSIONID value in the Cookie header, up to the next semicolon: "a=1;
     * JSESSIONID=abc; b=2" yields "abc".
     */
    private static final Pattern SESSION_COOKIE = Pattern.compile("JSESSIONID=([^;]+)");

    /**
     * Both data files are parsed once, at construction, from the classpath under /shop/. menu.json
     * must hold a JSON object and users.json an array, or the constructor throws.
     */
    private final JsonObject menu = read("menu.json").getAsJsonObject();
    private final JsonArray users = read("users.json").getAsJsonArray();
    /**
     * Keyed by session id. Only openSession adds entries and only logout removes them. A cookie
     * naming an id that is not here counts as no session.
     */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    /**
     * A visitor's session: the signed-in user, or null while anonymous, and the cart.
     */
    private static class Session {
        JsonObject user;
        /**
         * Product id mapped to its quantity. It is a plain HashMap, unlike the sessions map.
         */
        final Map<String, Integer> cart = new HashMap<>();
    }

    public ShopServer(int port) throws IOException {
        // Binds to the loopback address only. Port 0 lets the system pick a free port, which
        // getPort then reports. The server starts here, so callers must call stop when done.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server on http://127.0.0.1:" + shop.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges still running.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Images are served before the Authorization check, so they need no header.
        if (path.startsWith("/images/")) {
            serveImage(exchange, path.substring("/images/".length()));
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String sessionId = sessionId(exchange.getRequestHeaders().getFirst("Cookie"));
        Session session = sessionId == null ? null : sessions.get(sessionId);
        JsonObject body = new JsonObject();

        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the Basic scheme is checked. Any user name and password are accepted.
        if (authorization == null || !authorization.startsWith("Basic ")) {
            send(exchange, 401, error("Authentication required"));
        } else if (path.equals("/public/v1/rest/menu")) {
            body.add("megaMenu", menu);
            send(exchange, 200, body);
        } else if (path.startsWith("/appredirect/")) {
            // getPath has already percent-decoded the name, so "/appredirect/Red%20Wine" looks for
            // "Red Wine". A miss answers an empty redirectUrl rather than an error.
            String url = findUrl(menu.getAsJsonArray("roots"), path.substring("/appredirect/".length()));
            body.addProperty("redirectUrl", url == null ? "" : url);
            send(exchange, 200, body);
        } else if (path.endsWith("/ProfileActor/login")) {
            JsonObject user = findUser(query.get("login"), query.get("password"));
            if (user == null) {
                send(exchange, 401, error("Wrong e-mail or password"));
                return;
            }
            // An existing anonymous session is reused, so a cart filled before signing in stays
            // with the signed-in user. A new session is opened only when the request brings no
            // known cookie.
            if (session == null) {
                sessionId = openSession(exchange);
                session = sessions.get(sessionId);
            }
            session.user = user;
            body.add("profile", profile(session));
            send(exchange, 200, body);
        } else if (path.endsWith("/ProfileActor/init")) {
            // A request without a session gets the anonymous profile, and no session is opened.
            body.add("profile", profile(session));
            send(exchange, 200, body);
        } else if (path.endsWith("/ProfileActor/logout")) {
            if (session == null) {
                send(exchange, 409, error("There is no session to sign out of"));
                return;
            }
            // The client's cookie is not cleared. Later requests carrying it find no session and
            // act as anonymous.
            sessions.remove(sessionId);
            send(exchange, 200, body);
        } else if (path.endsWith("/addItemToOrder") || path.endsWith("/removeItem")) {
            if (session == null) {
                // Cart changes open a session when none exists, so an anonymous visitor gets a
                // cart. The Set-Cookie header goes out with this response.
                session = sessions.get(openSession(exchange));
            }
            String product = query.get("productId");
            // This check runs after the session is opened, so a request missing productId still
            // leaves a new empty session behind.
            if (product == null) {
                send(exchange, 400, error("productId is missing"));
                return;
            }
            if (path.endsWith("/removeItem")) {
                // Removes the product's whole quantity, however much was added.
                session.cart.remove(product);
            } else {
                int quantity = query.containsKey("quantity") ? Integer.parseInt(query.get("quantity")) : 1;
                // Quantities add up: adding 2 and then 3 of one product stores 5.
                session.cart.merge(product, quantity, Integer::sum);
            }
            body.addProperty("totalItems", totalItems(session));
            send(exchange, 200, body);
        } else if (path.equals("/public/v1/mm/order/current")) {
            // Without a session this reports 0 items.
            body.addProperty("totalItems", totalItems(session));
            send(exchange, 200, body);
        } else {
            send(exchange, 404, error("No such resource: " + path));
        }
    }

    private String openSession(HttpExchange exchange) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, new Session());
        // Path=/ makes the client send the cookie on every route.
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
        return sessionId;
    }

    private static String sessionId(String cookie) {
        if (cookie == null) {
            return null;
        }
        Matcher matcher = SESSION_COOKIE.matcher(cookie);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The signed-in user's profile, or an anonymous one with security status 0.
     */
    private static JsonObject profile(Session session) {
        JsonObject profile = new JsonObject();
        if (session == null || session.user == null) {
            profile.addProperty("securityStatus", 0);
            return profile;
        }
        for (String key : new String[]{"firstName", "lastName", "email", "club"}) {
            // Copies only these four fields. A field missing from the user record is added as JSON
            // null.
            profile.add(key, session.user.get(key));
        }
        // 4 marks a signed-in profile, against 0 for anonymous.
        profile.addProperty("securityStatus", 4);
        return profile;
    }

    private JsonObject findUser(String login, String password) {
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            // The login ignores case and the password must match exactly. String.valueOf turns a
            // missing login into the text "null" rather than throwing.
            if (user.get("login").getAsString().equalsIgnoreCase(String.valueOf(login))
                    && user.get("password").getAsString().equals(password)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The url of the first category, at any depth, whose name equals the query ignoring case.
     */
    private static String findUrl(JsonArray categories, String name) {
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            // A category with a matching name but no url is passed over. The search then goes on
            // into its children and its later siblings. The order is depth first, checking each
            // parent before its children.
            if (category.get("name").getAsString().equalsIgnoreCase(name) && category.has("url")) {
                return category.get("url").getAsString();
            }
            if (category.has("childCategories")) {
                String url = findUrl(category.getAsJsonArray("childCategories"), name);
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }

    private static int totalItems(Session session) {
        int total = 0;
        if (session != null) {
            // Sums quantities, not distinct products: a cart of {a:2, b:3} gives 5.
            for (int quantity : session.cart.values()) {
                total += quantity;
            }
        }
        return total;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            // Each pair splits at its first "=". "q=a=b" gives q mapped to "a=b", a bare "flag"
            // gives an empty value, and a repeated key keeps its last value. URLDecoder also turns
            // "+" into a space.
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        write(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void serveImage(HttpExchange exchange, String name) throws IOException {
        // Looked up on the classpath under /shop/images/. Every image found is labelled image/png,
        // whatever its content.
        try (InputStream image = ShopServer.class.getResourceAsStream("/shop/images/" + name)) {
            if (image == null) {
                send(exchange, 404, error("No such image: " + name));
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            write(exchange, 200, image.readAllBytes());
        }
    }

    private static void write(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        // Sends the exact body length before writing. A length of 0, as for an empty image file,
        // makes the JDK server use chunked encoding instead.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the response stream finishes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonElement read(String name) {
        InputStream data = ShopServer.class.getResourceAsStream("/shop/" + name);
        return new JsonParser().parse(new InputStreamReader(data, StandardCharsets.UTF_8));
    }
}
