package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the SDK backend's preload configuration API: GET /ingame/api/v1/preload_config
 * lists each file under files/preload with its url on this server and its MD5 as the version.
 * Scripts and style sheets go to the section "static", JSON to "data", anything else to "source";
 * the section "mini_program" lists the mini-program packages that MiniProgramApi holds.
 */
public class PreloadApi {
    public static final String PATH = "/ingame/api/v1/preload_config";

    public static void register(BackendServer server) {
        server.on(PATH, new BackendServer.Api() {
            public byte[] answer(BackendServer server, HttpExchange exchange, Map<String, String> query,
                                 String body) throws IOException {
                return preload(server).getBytes(StandardCharsets.UTF_8);
            }
        });
    }

    static String preload(BackendServer server) throws IOException {
        Map<String, StringBuilder> sections = new LinkedHashMap<>();
        for (String section : new String[] {"static", "data", "source"}) {
            sections.put(section, new StringBuilder());
        }
        File[] files = new File(server.files, "preload").listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            String section = name.endsWith(".js") || name.endsWith(".css") ? "static"
                    : name.endsWith(".json") ? "data" : "source";
            StringBuilder list = sections.get(section);
            list.append(list.length() == 0 ? "" : ",").append("{\"url\":\"").append(server.url())
                    .append("/preload/").append(name).append("\",\"version\":\"")
                    .append(md5(Files.readAllBytes(file.toPath()))).append("\"}");
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, StringBuilder> section : sections.entrySet()) {
            json.append(json.length() == 1 ? "" : ",").append('"').append(section.getKey())
                    .append("\":{\"enableCache\":true,\"list\":[").append(section.getValue()).append("]}");
        }
        return json.append(",\"mini_program\":").append(MiniProgramApi.preloadSection(server)).append('}').toString();
    }

    /** Lower-case hex, as the SDK's SlugFile.getFileMd5 gives it. */
    static String md5(byte[] data) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
