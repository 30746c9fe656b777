// Stand-in for the feedback endpoint that FeedbackActivity posts to: a small local server on
// 127.0.0.1. It accepts the JSON POST at /feedback, prints what it received to stdout and answers
// with a JSON object, which FeedbackActivity takes as success.
// Run: java stubs/feedback-server/FeedbackServer.java [port]   (default port 8080)
// Then point the app at it: preference "feedback_url" = http://127.0.0.1:<port>/feedback
// Not part of the app's build.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class FeedbackServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/feedback", FeedbackServer::handle);
        server.start();
        System.out.println("Feedback server listening on http://127.0.0.1:" + port + "/feedback");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"code\":1,\"message\":\"POST only\"}");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("POST " + exchange.getRequestURI());
        System.out.println(body);
        System.out.flush();
        send(exchange, 200, "{\"code\":0,\"message\":\"received\"}");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
