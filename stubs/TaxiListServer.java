// Stand-in for the taxi-list API server, which can't be had here. It binds to 127.0.0.1 and
// answers /taxi_list/taxi_list_jeltie_vodu_515.php with {"taxi_list": [...]}, the services being
// the JSON array in the file that it is given, read anew on each request.
// Start: java stubs/TaxiListServer.java <services.json> [port, default 8515]
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class TaxiListServer {
    public static void main(String[] args) throws Exception {
        Path services = Path.of(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8515;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/taxi_list/taxi_list_jeltie_vodu_515.php", exchange -> {
            byte[] body = ("{\"taxi_list\": " + Files.readString(services).trim() + "}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Taxi-list stand-in on http://127.0.0.1:" + port + " serving " + services);
    }
}
