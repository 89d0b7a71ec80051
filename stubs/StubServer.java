// Stand-in server on this machine for the Realtime Database's read and for the statistics service
// behind serviceUrl. GET serves the folder's files (All.json, wallpaper images); a POST of the ping
// {name, count, ad_count, extra} adds count and ad_count to the running totals for that name and
// date (extra) and answers those totals as JSON.
// Run with the JDK alone: java stubs/StubServer.java <port> <folder>

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|(-?\\d+))");

    public static void main(String[] args) throws IOException {
        Path folder = Path.of(args[1]);
        Map<String, long[]> totals = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            byte[] answer;
            if (exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> ping = new HashMap<>();
                for (Matcher field = FIELD.matcher(body); field.find(); ) {
                    ping.put(field.group(1), field.group(2) != null ? field.group(2) : field.group(3));
                }
                try {
                    String name = ping.get("name"), date = ping.get("extra");
                    long[] total = totals.computeIfAbsent(name + "\n" + date, key -> new long[2]);
                    total[0] += Long.parseLong(ping.get("count"));
                    total[1] += Long.parseLong(ping.get("ad_count"));
                    String json = String.format("{\"name\":\"%s\",\"date\":\"%s\",\"count\":%d,\"ad_count\":%d}", name, date, total[0], total[1]);
                    System.out.println("ping " + body + " -> totals " + json);
                    answer = json.getBytes(StandardCharsets.UTF_8);
                } catch (RuntimeException e) {
                    status = 400;
                    answer = ("not a ping: " + body).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
                if (Files.isRegularFile(file)) {
                    answer = Files.readAllBytes(file);
                } else {
                    status = 404;
                    answer = "not found".getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + folder.toAbsolutePath() + " on http://127.0.0.1:" + args[0]);
    }
}
