// Stand-in for Facebook's web site and Graph API, servers that can't be had here: a small HTTPS server on
// 127.0.0.1:443 inside the JVM that runs the app. The JVM maps Facebook's names to this machine (stubs/hosts)
// and trusts the key store the build makes. Its data is stubs/facebook-data.txt, or the file that the system
// property facebook.standin.data names, read at each request.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FacebookStandIn {
    // Robolectric loads this class once more in its sandbox: the running server is kept where both see it
    private static final String RUNNING = "facebook.standin.server";

    public static synchronized void ensureStarted() {
        if (System.getProperties().get(RUNNING) != null) {
            return;
        }
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", FacebookStandIn::handle);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "facebook-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            System.getProperties().put(RUNNING, server);
        } catch (Exception e) {
            throw new IllegalStateException("The Facebook stand-in server did not start", e);
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        List<String> friends = null;
        Map<String, String> people = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("facebook.standin.data")))) {
            String[] words = line.trim().split("\\s+", 2);
            if (line.startsWith("friends")) {
                friends = new ArrayList<>();
                for (String entry : line.substring(7).trim().split("\\s+")) {
                    if (!entry.isEmpty()) {
                        friends.add(entry);
                    }
                }
            } else if (words.length == 2 && !line.startsWith("#")) {
                people.put(words[0], words[1]);
            }
        }
        // Graph requests are answered whether or not they carry an access token, while the real
        // Graph API refuses most requests without one.
        if (host.equals("graph.facebook.com")) {
            String[] parts = path.substring(1).split("/");
            // Every id gets the same image from the file that facebook.standin.picture names,
            // where Facebook serves each user's own picture.
            if (parts.length == 2 && parts[1].equals("picture")) {
                send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(System.getProperty("facebook.standin.picture"))));
            } else if (people.containsKey(parts[0])) {
                send(exchange, 200, "application/json", ("{\"id\":\"" + parts[0] + "\",\"name\":\"" + people.get(parts[0]) + "\"}").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "application/json", ("{\"error\":{\"message\":\"Unsupported get request. Object with ID '" + parts[0]
                        + "' does not exist\",\"type\":\"GraphMethodException\",\"code\":100}}").getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals("/profile.php") && query != null && query.startsWith("id=")) {
            String name = people.getOrDefault(query.substring(3), "This content isn't available");
            send(exchange, 200, "text/html", page(name, "<h1>" + name + "</h1>"));
        } else if (friends == null) {
            send(exchange, 200, "text/html", page("Facebook", "<h1>Log in to Facebook</h1>"));
        } else {
            String list = friends.isEmpty() ? "" : "\"" + String.join("\",\"", friends) + "\"";
            send(exchange, 200, "text/html", page("Facebook", "<div id=\"feed\">News Feed</div><script>require(\"InitialChatFriendsList\",{\"groups\":[],\"list\":["
                    + list + "],\"shortProfiles\":{},\"nearby\":[]});</script><div id=\"footer\">English (UK) · Français (France) · Español · Português (Brasil) · Deutsch · Italiano<br>"
                    + "Sign Up · Log In · Messenger · Watch · Places · Games · Privacy · Terms · Advertising · Ad choices · Cookies · Help</div>"));
        }
    }

    static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
