/*
 * Stand-in for the builder's server (R.string.baseurl): a small HTTP server on the JDK's com.sun.net.httpserver,
 * on localhost at the port that baseurl names. It answers the endpoints that the app calls from
 * stubs/server/data.properties and keeps what it is sent (devices, mailing-list emails) in memory.
 * Alone, from the project's folder: java stubs/server/BuilderServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuilderServer {

    /** Users ("user." + email = password) and the promo popup's HTML ("promo"). */
    public final Properties data = new Properties();
    public final List<String> emails = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> devices = new HashMap<>();

    public BuilderServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/data.properties"))) {
            data.load(reader);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        Matcher port = Pattern.compile("localhost:(\\d+)").matcher(Files.readString(Paths.get("src/main/res/values/strings.xml")));
        port.find();
        new BuilderServer(Integer.parseInt(port.group(1)));
        System.out.println("Builder server stand-in on http://localhost:" + port.group(1));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String answer = "{\"result\":\"ok\"}";
        if (path.startsWith("/devices/register/")) {
            String device = String.valueOf(form.get("device_id"));
            if (!devices.containsKey(device)) {
                devices.put(device, String.valueOf(devices.size() + 1));
            }
            answer = "{\"appsbuilder_id\":" + quote(devices.get(device)) + "}";
        } else if (path.startsWith("/login/")) {
            String password = data.getProperty("user." + form.get("email"));
            answer = password != null && password.equals(form.get("password"))
                ? "{\"user_profile\":{\"email\":" + quote(form.get("email")) + "}}"
                : "{\"message\":\"Wrong email or password.\"}";
        } else if (path.equals("/mailing_list/register")) {
            emails.add(form.get("email"));
        } else if (path.startsWith("/promo/")) {
            answer = "{\"message\":" + quote(data.getProperty("promo", "")) + "}";
        } else if (path.startsWith("/facebook/register/")) {
            answer = "{\"user_profile\":{\"facebook_token\":" + quote(form.get("token")) + "}}";
        } else if (!path.startsWith("/logout/")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String quote(String text) {
        return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
