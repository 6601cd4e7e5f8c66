/*
 * Stand-in for the board server behind Constant.BASED_URL: keeps every exercise posted to
 * /upload_exercise (a JSON object with the fields the board lists) in memory and answers
 * /get_exercises with the JSON array of them. Anything else posted is refused and not kept.
 * It listens on 127.0.0.1 only. Run it alone with: java stubs/boardserver/BoardServer.java PORT
 */
package boardserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoardServer {
    private static final List<String> FIELDS = List.of("email", "activity_type", "activity_date", "input_type", "duration", "distance");
    private final HttpServer server;
    private final List<String> exercises = new ArrayList<>();

    /** Starts serving on the port; 0 takes any free one. */
    public BoardServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload_exercise", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String exercise = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                Set<String> keys = "POST".equals(exchange.getRequestMethod()) ? new JsonReader(exercise).objectKeys() : null;
                if (keys == null || !keys.containsAll(FIELDS)) {
                    answer(exchange, "{\"result\":\"failure\"}");
                    return;
                }
                synchronized (exercises) {
                    exercises.add(exercise);
                }
                answer(exchange, "{\"result\":\"success\"}");
            }
        });
        server.createContext("/get_exercises", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (exercises) {
                    answer(exchange, "[" + String.join(",", exercises) + "]");
                }
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Checks that a text is one JSON object, and reads its keys. */
    private static class JsonReader {
        private static final Pattern LITERAL = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?|true|false|null");
        private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\\\x00-\\x1f]|\\\\[\"\\\\/bfnrt]|\\\\u[0-9a-fA-F]{4})*+)\"");
        private final String text;
        private int pos;

        JsonReader(String text) {
            this.text = text;
        }

        /** The object's keys, or null when the text is not exactly one JSON object. */
        Set<String> objectKeys() {
            try {
                Set<String> keys = object();
                skipSpace();
                return pos == text.length() ? keys : null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        private Set<String> object() {
            Set<String> keys = new HashSet<>();
            expect('{');
            if (!next('}')) {
                do {
                    skipSpace();
                    keys.add(string());
                    expect(':');
                    value();
                } while (next(','));
                expect('}');
            }
            return keys;
        }

        private void value() {
            skipSpace();
            if (text.startsWith("{", pos)) {
                object();
            } else if (text.startsWith("[", pos)) {
                expect('[');
                if (!next(']')) {
                    do {
                        value();
                    } while (next(','));
                    expect(']');
                }
            } else if (text.startsWith("\"", pos)) {
                string();
            } else {
                match(LITERAL);
            }
        }

        private String string() {
            return match(STRING).group(1);
        }

        private Matcher match(Pattern pattern) {
            Matcher matcher = pattern.matcher(text).region(pos, text.length());
            if (!matcher.lookingAt()) throw new IllegalArgumentException("bad JSON at " + pos);
            pos = matcher.end();
            return matcher;
        }

        private boolean next(char c) {
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) throw new IllegalArgumentException("expected " + c + " at " + pos);
        }

        private void skipSpace() {
            while (pos < text.length() && " \t\r\n".indexOf(text.charAt(pos)) >= 0) pos++;
        }
    }

    public static void main(String[] args) throws IOException {
        BoardServer server = new BoardServer(Integer.parseInt(args[0]));
        System.out.println("Board server on " + server.getUrl());
    }
}
