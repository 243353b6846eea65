// Stand-in for the app's HTTP backend (the api/* paths; the real server is not reachable here): a
// small server on the JDK's HTTP server, on loopback only. Requests are form-encoded POSTs; every
// answer is the MdlBaseHttpResp JSON envelope (Reply). Run it with main(port), or start/stop it
// in-process (tests).
package standin.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class BackendServer {

    private final Gson gson = new Gson();
    private final PrintStream out;
    private final Map<String, Function<Map<String, String>, Reply>> routes;
    private final Accounts accounts;
    private HttpServer http;

    /** out: where the server writes what it "sends" (e-mail codes) and its log. */
    public BackendServer(PrintStream out) {
        this.out = out;
        accounts = new Accounts(out);
        routes = accounts.routes();
        routes.putAll(new Waves(accounts).routes());
    }

    /** Starts on 127.0.0.1:port (0: a free port) and answers the port it listens on. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    /** The push token the app uploaded for this e-mail's account, null when none. */
    public String pushTokenOf(String email) {
        return accounts.pushTokenOf(email);
    }

    public void stop() {
        http.stop(0);
    }

    /** Requests are answered one at a time (the HTTP server's one dispatch thread). */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Function<Map<String, String>, Reply> route = routes.get(path);
        int httpStatus = 200;
        Reply reply;
        if (route == null) {
            httpStatus = 404;
            reply = Reply.refuse(Reply.NOT_FOUND, "No such path: " + path);
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            httpStatus = 405;
            reply = Reply.refuse(Reply.BAD_REQUEST, "POST only");
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = route.apply(parseForm(body));
        }
        out.println("[backend] " + exchange.getRequestMethod() + " /" + path + " -> " + reply.status + " " + reply.statusText);
        byte[] json = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, json.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(json);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** java ... standin.backend.BackendServer [port]: listens on 127.0.0.1 (default port 8866). */
    public static void main(String[] args) throws IOException {
        int port = new BackendServer(System.out).start(args.length > 0 ? Integer.parseInt(args[0]) : 8866);
        System.out.println("[backend] listening on http://127.0.0.1:" + port + "/");
    }
}
