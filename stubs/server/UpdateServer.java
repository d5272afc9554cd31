// Stand-in for the maker's update and certification server, which can't be had here.
// Start: java stubs/server/UpdateServer.java <newest version code> [port, default 8090] [host, default 127.0.0.1]
// Point the app at it with the "UPDATE_SERVER" preference (default http://127.0.0.1:8090).
// GET /version answers the newest version code it was started with; GET /certify always
// refuses ("0"): no device is ever certified.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
    public static void main(String[] args) throws IOException {
        String newest = args[0];
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        String host = args.length > 2 ? args[2] : "127.0.0.1";
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/version", exchange -> answer(exchange, newest));
        server.createContext("/certify", exchange -> answer(exchange, "0"));
        server.start();
        System.out.println("update server on " + host + ":" + port + ", newest version " + newest);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
