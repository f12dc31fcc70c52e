// Stand-in for the app's content server, which can't be had here: see README.
// A small working server on 127.0.0.1 (a free port) for ApiFacade's endpoints. It serves the texts
// of content.properties beside it, keeps posted comments and likes in memory, and answers JSON
// with resultCode 0 for success; a request it has no data for gets HTTP 404 with resultCode 4.
package contentserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ContentServer {

    public static final int OK = 0, PARAMETER_ERR = 3, NO_DATA = 4;

    private final HttpServer server;
    private final Properties data = new Properties();
    private final List<Comment> comments = new ArrayList<>();

    /** A stored comment; block and key are where it was posted. */
    public static class Comment {
        int id;
        String postedName;
        String date;
        String content;
        int rating;
        int rootId;
        public transient int block;
        public transient String key;
    }

    public ContentServer() throws IOException {
        data.load(new InputStreamReader(ContentServer.class.getResourceAsStream("content.properties"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL for ApiFacade's "horoscope.api.url" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized List<Comment> comments() {
        return new ArrayList<>(comments);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
        int status = answer == null ? 404 : 200;
        if (answer == null) {
            answer = new HashMap<>();
            answer.put("resultCode", NO_DATA);
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int num(Map<String, String> form, String name) {
        try {
            return Integer.parseInt(form.get(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The answer's fields, or null where there is no such method or no data. */
    private synchronized Map<String, Object> answer(String method, Map<String, String> form) {
        int block = num(form, "block"), sign = num(form, "sign"), section = num(form, "section");
        Map<String, Object> answer = new HashMap<>();
        answer.put("resultCode", OK);
        switch (method) {
            case "getDailyHoroDesc": {
                String text = data.getProperty("daily." + sign + "." + section);
                if (block != 1 || text == null) {
                    return null;
                }
                answer.put("horoscope", text);
                answer.put("dailyDate", dateOf(section, LocalDate.now()));
                answer.put("dailySpecial", data.getProperty("daily." + sign + "." + section + ".special", ""));
                return answer;
            }
            case "getHoroDesc": {
                String text = data.getProperty(block == 5 ? "compat." + sign + "." + section : block == 3 ? "zodiac." + sign : "");
                if (text == null) {
                    return null;
                }
                answer.put("horoDesc", text);
                return answer;
            }
            case "getComments": {
                List<Comment> list = new ArrayList<>();
                int postedBlock = block == 2 ? 6 : block;
                String key = keyOf(block, sign, section);
                for (Comment c : comments) {
                    if (c.block == postedBlock && c.key.equals(key)) {
                        list.add(c);
                    }
                }
                // Replies follow their root comment.
                list.sort(Comparator.comparingInt((Comment c) -> c.rootId == 0 ? c.id : c.rootId).thenComparingInt(c -> c.id));
                answer.put("comments", list);
                return answer;
            }
            case "postComment": {
                Comment c = new Comment();
                c.block = num(form, "block");
                c.key = form.get("key");
                c.postedName = form.get("name");
                c.date = form.get("date");
                c.rootId = Math.max(0, num(form, "rootId"));
                c.content = form.get("content");
                if (c.key == null || c.postedName == null || c.postedName.trim().isEmpty()
                        || c.content == null || c.content.trim().isEmpty()) {
                    answer.put("resultCode", PARAMETER_ERR);
                    return answer;
                }
                c.id = comments.size() + 1;
                comments.add(c);
                return answer;
            }
            case "like": {
                int id = num(form, "id");
                if (id < 1 || id > comments.size()) {
                    answer.put("resultCode", NO_DATA);
                } else {
                    comments.get(id - 1).rating++;
                }
                return answer;
            }
            default:
                return null;
        }
    }

    /** The key under which the app posts the comments of a page; its block 2 posts as block 6. */
    private static String keyOf(int block, int sign, int section) {
        return block == 1 ? "daily-" + sign + "-" + section : block == 3 || block == 10 ? "" + sign : sign + "-" + section;
    }

    /** The date of a daily page: today, tomorrow, this week (Monday to Sunday) or this month. */
    private static String dateOf(int section, LocalDate today) {
        DateTimeFormatter day = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH);
        switch (section) {
            case 0:
                return today.format(day);
            case 1:
                return today.plusDays(1).format(day);
            case 2:
                LocalDate monday = today.with(DayOfWeek.MONDAY);
                return monday.format(DateTimeFormatter.ofPattern("d MMMM", Locale.ENGLISH)) + " - " + monday.plusDays(6).format(day);
            default:
                return today.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH));
        }
    }
}
