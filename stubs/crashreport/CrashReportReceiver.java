// Stand-in for the crash-report server that MyPlatform.sendLog PUTs to (not available here): it
// listens on this machine, keeps and prints each body it is sent and answers "ok". The run points
// the report URL's host at 127.0.0.1 through the JVM's hosts-file setting (-Djdk.net.hosts.file).
package crashreport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashReportReceiver {
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public CrashReportReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(body);
            System.out.println("crash report " + exchange.getRequestMethod() + " "
                    + exchange.getRequestURI() + ":\n" + body);
            byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(ok);
            }
        });
        server.start();
    }

    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }
}
