/*
 * Stand-in for the board server behind Constant.BASED_URL: keeps every exercise posted to
 * /upload_exercise (a JSON object) in memory and answers /get_exercises with the JSON array of them.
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
import java.util.List;

public class BoardServer {
    private final HttpServer server;
    private final List<String> exercises = new ArrayList<>();

    /** Starts serving on the port; 0 takes any free one. */
    public BoardServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload_exercise", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String exercise = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (exercises) {
                    exercises.add(exercise.trim());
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

    public static void main(String[] args) throws IOException {
        BoardServer server = new BoardServer(Integer.parseInt(args[0]));
        System.out.println("Board server on " + server.getUrl());
    }
}
