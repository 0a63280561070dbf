/*
 * Stand-in for the material ("zone") server, which cannot be had: a small HTTP server on
 * 127.0.0.1 at the address of the setting vcamera.zone.server. It answers the music calls from the
 * data files in stubs/standin/material (setting vcamera.standin.data): the category list, the
 * music of a category or a tag a page at a time, the tag list, the material zips (audio.mp3 of the
 * material's audio file, resumable with a Range header), the previews, the icons, and the
 * download-success reports, which it keeps.
 * Start it alone: mvn -B -q compile exec:java -Dexec.mainClass=standin.MaterialServerStandIn
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MaterialServerStandIn {
    private static final int CATEGORY_PAGE = 50;
    private static final int MUSIC_PAGE = 4;
    private static HttpServer server;
    private static String base;
    private static File data;
    private static final List<String> reports = new ArrayList<>();

    private MaterialServerStandIn() {
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("material server stand-in at " + System.getProperty("vcamera.zone.server", DEFAULT));
    }

    static final String DEFAULT = "http://127.0.0.1:18766/zone/1.0.1";

    /** Starts listening on the setting's port, once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        base = System.getProperty("vcamera.zone.server", DEFAULT);
        data = new File(System.getProperty("vcamera.standin.data", "stubs/standin/material"));
        URL url = new URL(base);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath() + "/", MaterialServerStandIn::handle);
        server.start();
    }

    /** The download-success reports received, each "path body". */
    public static synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(new URL(base).getPath().length());
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.endsWith("/downloadSuccess.htm")) {
                synchronized (MaterialServerStandIn.class) {
                    reports.add(path + " " + new String(body, StandardCharsets.UTF_8));
                }
                json(exchange, "{\"retCode\":1}");
            } else if (path.equals("/musicClient/getMusicTypeList.htm")) {
                json(exchange, categories(request(body)));
            } else if (path.equals("/musicClient/getMaterialMusicList.htm")) {
                json(exchange, music(request(body)));
            } else if (path.equals("/musicClient/getMusicTagList.htm")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("retCode", 1);
                answer.add("musicAllTaglist", withIcons(read("tags.json")));
                json(exchange, answer.toString());
            } else if (path.equals("/musicClient/downloadMaterial.htm")) {
                byte[] zip = zip(material(query.get("materialId")));
                send(exchange, "application/zip", zip, exchange.getRequestHeaders().getFirst("Range"));
            } else if (path.equals("/musicClient/preview.htm")) {
                send(exchange, "audio/mpeg", audio(material(query.get("materialId"))), null);
            } else if (path.startsWith("/icon/")) {
                send(exchange, "image/png", Files.readAllBytes(new File(data, path.substring(1)).toPath()), null);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private static JsonObject request(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static int intOf(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsInt() : 0;
    }

    /** A page of the categories whose id is above startId, with all the tags. */
    private static String categories(JsonObject request) throws IOException {
        List<JsonObject> page = new ArrayList<>();
        for (JsonElement category : withIcons(read("categories.json"))) {
            if (intOf(category.getAsJsonObject(), "id") > intOf(request, "startId")) {
                page.add(category.getAsJsonObject());
            }
        }
        JsonArray tags = new JsonArray();
        for (JsonElement group : read("tags.json")) {
            tags.addAll(group.getAsJsonObject().getAsJsonArray("taglist"));
        }
        JsonObject answer = page(page, CATEGORY_PAGE, "musicTypelist");
        answer.add("musicTaglist", tags);
        return answer.toString();
    }

    /** A page of the music, with id above startId, of the categoryId or of the tagId asked for. */
    private static String music(JsonObject request) throws IOException {
        List<JsonObject> page = new ArrayList<>();
        for (JsonElement element : read("music.json")) {
            JsonObject music = element.getAsJsonObject();
            boolean wanted = request.has("categoryId") ? intOf(music, "category") == intOf(request, "categoryId")
                    : music.getAsJsonArray("tags").contains(request.get("tagId"));
            if (wanted && intOf(music, "id") > intOf(request, "startId")) {
                page.add(material(music));
            }
        }
        return page(page, MUSIC_PAGE, "materiallist").toString();
    }

    private static JsonObject page(List<JsonObject> all, int size, String key) {
        JsonArray items = new JsonArray();
        for (int i = 0; i < Math.min(size, all.size()); i++) {
            items.add(all.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("retCode", 1);
        answer.addProperty("nextStartId", all.size() > size ? intOf(all.get(size - 1), "id") : 0);
        answer.add(key, items);
        return answer;
    }

    /** The material as the app reads it: its type, size, preview and item list filled in. */
    private static JsonObject material(JsonObject music) throws IOException {
        JsonObject material = music.deepCopy();
        material.addProperty("material_type", 7);
        material.addProperty("file_size", zip(music).length);
        material.addProperty("material_pic", base + "/musicClient/preview.htm?materialId=" + intOf(music, "id"));
        material.add("itemlist", new JsonArray());
        return material;
    }

    private static JsonObject material(String id) throws IOException {
        for (JsonElement element : read("music.json")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new IOException("no material " + id);
    }

    private static byte[] audio(JsonObject music) throws IOException {
        return Files.readAllBytes(new File(data, music.get("audio").getAsString()).toPath());
    }

    private static byte[] zip(JsonObject music) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("audio.mp3");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(audio(music));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static JsonArray withIcons(JsonArray items) {
        for (JsonElement item : items) {
            JsonObject object = item.getAsJsonObject();
            object.addProperty("icon_url", base + "/" + object.get("icon_url").getAsString());
        }
        return items;
    }

    private static JsonArray read(String name) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8), JsonArray.class);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return query;
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8), null);
    }

    /** The bytes, or with "bytes=N-" the part from N on as 206. */
    private static void send(HttpExchange exchange, String type, byte[] bytes, String range) throws IOException {
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        exchange.getResponseHeaders().set("Content-Type", type);
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }
}
