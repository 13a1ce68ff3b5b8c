// A stand-in for the app's tracking server, which can't be had: it attributes installs by the caller's
// address from the ad clicks it is told of, makes track links from what is posted and reports the
// postbacks recorded for a user. Run: java stubs/server/TrackingServer.java [port]  (default 8080)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.UTF_8;

public class TrackingServer {
    static final Map<InetAddress, String> clicks = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> postbacks = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/click", exchange -> {
            clicks.put(exchange.getRemoteAddress().getAddress(), param(exchange, "source"));
            answer(exchange, "{}");
        });
        server.createContext("/user", exchange -> {
            String source = clicks.get(exchange.getRemoteAddress().getAddress());
            answer(exchange, "{\"allowed\":" + (source != null) + ",\"source\":\"" + (source != null ? source : "GOOGLE") + "\"}");
        });
        server.createContext("/generate", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            StringJoiner link = new StringJoiner("&", base + "offer?", "");
            for (String name : List.of("sub1", "sub2", "sub3", "source")) link.add(name + "=" + field(body, name));
            answer(exchange, "{\"link\":\"" + link + "\",\"s2s\":\"" + base + "s2s?sub1=" + field(body, "sub1") + "\"}");
        });
        server.createContext("/postback", exchange -> {
            postbacks.computeIfAbsent(param(exchange, "sub1"), sub1 -> ConcurrentHashMap.newKeySet()).add(param(exchange, "event"));
            answer(exchange, "{}");
        });
        server.createContext("/s2s", exchange -> {
            Set<String> events = postbacks.getOrDefault(param(exchange, "sub1"), Set.of());
            answer(exchange, "{\"wasReg\":" + events.contains("registration") + ",\"wasDep\":" + events.contains("purchase") + "}");
        });
        server.start();
        System.out.println("Listening on port " + port);
    }

    static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    static String param(HttpExchange exchange, String name) {
        return find(String.valueOf(exchange.getRequestURI().getRawQuery()), "(?:^|&)" + name + "=([^&]*)");
    }

    static String field(String json, String name) {
        return URLEncoder.encode(find(json, "\"" + name + "\"\\s*:\\s*\"([^\"]*)\""), UTF_8);
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
