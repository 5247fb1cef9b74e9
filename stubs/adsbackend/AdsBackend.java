package adsbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the cross-promotion ad backend, on 127.0.0.1: it serves the files of FOLDER (the
 * config, images, media), tells a caller's country from FOLDER/countries.txt (lines "ADDRESS
 * CODE") at GET /geoip and POST /getCountry, and appends every other POST's form field "data" to
 * FOLDER/events.log, one line each ("/path data").
 * Run: java stubs/adsbackend/AdsBackend.java PORT FOLDER
 */
public class AdsBackend {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("ad backend on 127.0.0.1:" + args[0] + " serving " + args[1]);
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Path root = folder.toAbsolutePath().normalize();
        server.createContext("/", exchange -> {
            try {
                handle(exchange, root);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer(exchange, 500, "");
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("GET")) {
            if (path.equals("/geoip")) {
                String code = country(folder, exchange.getRemoteAddress().getAddress().getHostAddress());
                answer(exchange, code == null ? 404 : 200, code == null ? "" : "{\"countryCode\":\"" + code + "\"}");
                return;
            }
            Path file = folder.resolve(path.substring(1)).normalize();
            if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                answer(exchange, 404, "");
                return;
            }
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
            return;
        }
        String data = formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "data");
        if (path.equals("/getCountry")) {
            Matcher ip = Pattern.compile("\"ip_address\"\\s*:\\s*\"([^\"]*)\"").matcher(data);
            String code = ip.find() ? country(folder, ip.group(1)) : null;
            answer(exchange, code == null ? 404 : 200, code == null ? "" : "{\"dataReturn\":\"" + code.toLowerCase() + "\"}");
            return;
        }
        String line = path + " " + data;
        synchronized (AdsBackend.class) {
            Files.write(folder.resolve("events.log"), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        System.out.println("backend event: " + line);
        answer(exchange, 200, "");
    }

    /** The code listed for an address in countries.txt, or null. */
    private static String country(Path folder, String address) throws IOException {
        Path table = folder.resolve("countries.txt");
        if (Files.exists(table)) {
            for (String line : Files.readAllLines(table)) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2 && parts[0].equals(address)) {
                    return parts[1];
                }
            }
        }
        return null;
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
