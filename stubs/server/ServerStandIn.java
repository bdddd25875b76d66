/*
 * Stand-in for the app's server API (ratings, charts and chat), which can't be had here.
 * It does the work from what it is sent and keeps its state in memory while it runs. The app
 * reaches it through stubs/hosts, which points the hosts the code names at 127.0.0.1.
 *
 * Run alone: java stubs/server/ServerStandIn.java [port] [key]
 * (or -Dstandin.port=... -Dstandin.key=...); the port defaults to 80, the key to the app's
 * Constants.PRE_SHARED_KEY value.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ServerStandIn {

    public static final String DEFAULT_KEY = "YOUR_PRE_SHARED_KEY";
    private static final Pattern CHART = Pattern.compile("/charts/([12])/([1-7])\\.png");

    private record Rating(int toCity, int rating, long time) {
    }

    private record Message(String username, String message, long datetime) {
    }

    private final HttpServer http;
    private final String key;
    private final List<Rating> ratings = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();

    public ServerStandIn(int port, String key) throws IOException {
        this.key = key;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "80"));
        String key = args.length > 1 ? args[1] : System.getProperty("standin.key", DEFAULT_KEY);
        new ServerStandIn(port, key).start();
        System.out.println("server stand-in listening on 127.0.0.1:" + port);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Matcher chart = CHART.matcher(path);
            if (chart.matches()) {
                send(exchange, 200, "image/png", chart(Integer.parseInt(chart.group(1)), Integer.parseInt(chart.group(2))));
                return;
            }
            if (!path.startsWith("/api/")) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String call = path.substring("/api/".length());
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String json;
            if (!signed(call, params.get("call_signature"))) {
                json = "{\"ErrorCode\":1}";
            } else {
                json = switch (call) {
                    case "ratings/addRating" -> addRating(params);
                    case "ratings/getRatings" -> getRatings(params);
                    case "charts/getCharts" -> getCharts();
                    case "chat/getMessages" -> getMessages();
                    case "chat/addMessage" -> addMessage(params);
                    default -> null;
                };
            }
            if (json == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The signature is the MD5 of key, call path and time floored to the minute; this minute or the last. */
    private boolean signed(String call, String signature) {
        long minute = System.currentTimeMillis() / 1000L / 60 * 60;
        return signature != null
                && (signature.equals(md5(key + "_" + call + "_" + minute))
                || signature.equals(md5(key + "_" + call + "_" + (minute - 60))));
    }

    private String addRating(Map<String, String> params) {
        int rating = number(params.get("rating"));
        int toCity = number(params.get("to_city"));
        if (rating < 1 || rating > 5 || (toCity != 1 && toCity != 2)) {
            return "{\"ErrorCode\":2}";
        }
        synchronized (ratings) {
            ratings.add(new Rating(toCity, rating, now()));
        }
        return "{\"ErrorCode\":0}";
    }

    private String getRatings(Map<String, String> params) {
        int period = number(params.get("period"));
        if (period < 0) {
            return "{\"ErrorCode\":2}";
        }
        long since = now() - period;
        StringBuilder json = new StringBuilder("{\"ErrorCode\":0,\"Ratings\":[");
        for (int toCity = 1; toCity <= 2; toCity++) {
            int count = 0;
            int sum = 0;
            synchronized (ratings) {
                for (Rating r : ratings) {
                    if (r.toCity() == toCity && r.time() >= since) {
                        count++;
                        sum += r.rating();
                    }
                }
            }
            double average = count == 0 ? 0 : (double) sum / count;
            json.append(toCity == 1 ? "" : ",")
                    .append("{\"to_city\":").append(toCity)
                    .append(",\"time_offset\":").append(period)
                    .append(",\"city_values\":{\"ratings_no\":").append(count)
                    .append(",\"ratings_avg\":").append(average).append("}}");
        }
        return json.append("]}").toString();
    }

    private String getCharts() {
        StringBuilder json = new StringBuilder("{\"ErrorCode\":\"0\",\"Charts\":{");
        for (int toCity = 1; toCity <= 2; toCity++) {
            json.append(toCity == 1 ? "" : ",").append("\"").append(toCity).append("\":[");
            for (int day = 1; day <= 7; day++) {
                json.append(day == 1 ? "" : ",")
                        .append("{\"day\":").append(day)
                        .append(",\"title\":\"").append(DayOfWeek.of(day).getDisplayName(TextStyle.FULL, Locale.ENGLISH))
                        .append("\",\"url\":\"http://app-server.example/charts/").append(toCity).append("/").append(day)
                        .append(".png\"}");
            }
            json.append("]");
        }
        return json.append("}}").toString();
    }

    /** One bar an hour, its height the average rating of that hour on that weekday. */
    private byte[] chart(int toCity, int day) throws IOException {
        int[] sum = new int[24];
        int[] count = new int[24];
        synchronized (ratings) {
            for (Rating r : ratings) {
                ZonedDateTime time = Instant.ofEpochSecond(r.time()).atZone(ZoneId.systemDefault());
                if (r.toCity() == toCity && time.getDayOfWeek().getValue() == day) {
                    sum[time.getHour()] += r.rating();
                    count[time.getHour()]++;
                }
            }
        }
        BufferedImage image = new BufferedImage(24 * 8, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(toCity == 1 ? new Color(0xC8102E) : new Color(0x006C35));
        for (int hour = 0; hour < 24; hour++) {
            if (count[hour] > 0) {
                int height = (int) Math.round(10.0 * sum[hour] / count[hour]);
                g.fillRect(hour * 8 + 1, 50 - height, 6, height);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private String getMessages() {
        StringBuilder json = new StringBuilder("{\"ErrorCode\":0,\"Messages\":[");
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                Message m = messages.get(i);
                json.append(i == 0 ? "" : ",")
                        .append("{\"username\":").append(quote(m.username()))
                        .append(",\"message\":").append(quote(m.message()))
                        .append(",\"datetime\":").append(m.datetime()).append("}");
            }
        }
        return json.append("]}").toString();
    }

    private String addMessage(Map<String, String> params) {
        String username = params.getOrDefault("username", "");
        String message = params.getOrDefault("message", "");
        if (username.isEmpty() || message.isEmpty()) {
            return "{\"ErrorCode\":2}";
        }
        synchronized (messages) {
            messages.add(new Message(username, message, now()));
        }
        return "{\"ErrorCode\":0}";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
