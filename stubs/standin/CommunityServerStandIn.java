/*
 * Stand-in for the community app server, which cannot be had: a small HTTP server on 127.0.0.1 at
 * the address of the setting vcamera.app.server. It decrypts each request body with the app's
 * crypto.KeyBuilder and crypto.PayloadEncryptor scheme and answers the actions from the data files
 * in stubs/standin/community (setting vcamera.standin.community): the ads configuration
 * (/shuffleClient/getShuffleInfo.htm), the app's own promoted apps (/shuffleClient/getAppInfo.htm),
 * and the user reports (/userClient/userReport.htm), which it keeps. Each answer echoes the action.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class CommunityServerStandIn {
    private static final String VERSION = "1.0.1";
    private static HttpServer server;
    private static final List<JsonObject> reports = new ArrayList<>();

    private CommunityServerStandIn() {
    }

    /** Starts listening on the setting's port, once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URL base = new URL(System.getProperty("vcamera.app.server"));
        File data = new File(System.getProperty("vcamera.standin.community", "stubs/standin/community"));
        String prefix = base.getPath() + VERSION;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        server.createContext(prefix + "/", exchange -> {
            String action = exchange.getRequestURI().getPath().substring(prefix.length());
            byte[] response;
            try {
                JsonObject request = JsonParser.parseString(PurchaseServerStandIn.decrypt(
                        PurchaseServerStandIn.readAll(exchange.getRequestBody()))).getAsJsonObject();
                JsonObject answer;
                if (action.equals("/shuffleClient/getShuffleInfo.htm")) {
                    answer = read(data, "shuffle.json");
                } else if (action.equals("/shuffleClient/getAppInfo.htm")) {
                    answer = read(data, "apps.json");
                } else if (action.equals("/userClient/userReport.htm")) {
                    synchronized (CommunityServerStandIn.class) {
                        reports.add(request);
                    }
                    answer = new JsonObject();
                } else {
                    throw new IOException("no action " + action);
                }
                answer.addProperty("actionId", action);
                answer.addProperty("retCode", "1");
                response = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, response.length);
            } catch (Exception e) {
                response = new byte[0];
                exchange.sendResponseHeaders(400, -1);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        });
        server.start();
    }

    /** The user reports received, as the app sent them. */
    public static synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    private static JsonObject read(File data, String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
