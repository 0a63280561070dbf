/*
 * Stand-in for the purchase verification server (googlePay/verifyPurchaseVip.html), which cannot
 * be had: a small HTTP server on 127.0.0.1 at the address of the setting vcamera.billing.server.
 * It verifies only the purchase tokens a test told it about and refuses every other purchase.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import crypto.KeyBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class PurchaseServerStandIn {
    /** purchase token -> expiry date */
    private static final Map<String, String> verified = new HashMap<>();
    private static HttpServer server;

    private PurchaseServerStandIn() {
    }

    /** Starts listening on the setting's port, once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URL base = new URL(System.getProperty("vcamera.billing.server"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        server.createContext(base.getPath() + "googlePay/verifyPurchaseVip.html", exchange -> {
            byte[] response;
            try {
                response = answer(decrypt(readAll(exchange.getRequestBody()))).getBytes(StandardCharsets.UTF_8);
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

    /** The purchase with this token is valid until expiresDate. */
    public static synchronized void verify(String purchaseToken, String expiresDate) {
        verified.put(purchaseToken, expiresDate);
    }

    public static synchronized void reset() {
        verified.clear();
    }

    private static synchronized String answer(String body) throws Exception {
        JSONObject request = new JSONObject(body);
        String token = request.optString("purchaseToken");
        JSONObject status = new JSONObject();
        status.put("productId", request.optString("productId"));
        status.put("orderId", request.optString("orderId"));
        status.put("purchaseToken", token);
        status.put("purchaseTime", request.optLong("purchaseTime"));
        if (verified.containsKey(token)) {
            status.put("retCode", 1).put("vipStatus", 1).put("notificationType", 0)
                    .put("expiresDate", verified.get(token));
        } else {
            status.put("retCode", 0).put("retMsg", "unknown purchase").put("vipStatus", 0)
                    .put("notificationType", -2);
        }
        return status.toString();
    }

    static String decrypt(byte[] payload) throws Exception {
        byte[] key = KeyBuilder.createKey("YOUR_PAYLOAD_KEY", 3, "UTF-8").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return new String(cipher.doFinal(payload), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
