package standin.news;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * STAND-IN for the news server, for this machine only (loopback, HTTP): GET /news answers the
 * list of news items in the data file (news.json beside it, read on every request, so it can be
 * changed by hand). The app reaches it through the remote config's news_url. Started by tests
 * in-process, or on its own by main(): java -cp target/classes standin.news.NewsStandIn [news.json] [port]
 */
public class NewsStandIn {
    public static final String DIR = "stubs/standin/news";

    private final File dataFile;
    private HttpServer server;

    public NewsStandIn(File dataFile) {
        this.dataFile = dataFile;
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/news", this::handle);
        server.start();
    }

    /** The news_url the remote config gives the app. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] bytes = Files.readAllBytes(dataFile.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        NewsStandIn standIn = new NewsStandIn(new File(args.length > 0 ? args[0] : DIR + "/news.json"));
        standIn.start(args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("News stand-in at " + standIn.getUrl());
    }
}
