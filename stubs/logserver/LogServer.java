// Stand-in for the log server that DebugActivity sends its log to, which can't be had here: it
// listens on localhost (port 8765 unless told otherwise, as in the string url_log) and stores each
// log it is sent at /log in a file of its own, in a folder that it prints at start.
// Start: java stubs/logserver/LogServer.java [port] [folder]
package logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class LogServer {

    public static HttpServer start(int port, final File folder) throws IOException {
        folder.mkdirs();
        final AtomicInteger count = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream body = exchange.getRequestBody();
                Files.copy(body, new File(folder, "log-" + count.incrementAndGet() + ".html").toPath());
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("logs").toFile();
        start(port, folder);
        System.out.println("Logs are stored in " + folder.getAbsolutePath());
    }
}
