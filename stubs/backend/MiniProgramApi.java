package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the mini-program backend: the package API, the package zips and the usage report.
 * The packages are the folders under files/miniprogram/ (one per appid, zipped on request); a
 * package's version is the CRC32 of its files; the appids listed in files/miniprogram/offline.txt
 * are taken offline. Reports are kept in {@link #reports}.
 */
public class MiniProgramApi {
    public static final String PACKAGE = "/mini_program/api/v1/package";
    public static final String ZIP = "/mini_program/api/v1/zip";
    public static final String REPORT = "/mini_program/api/v1/report";
    /** Every report event POSTed so far, oldest first. */
    public static final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

    public static void register(BackendServer server) {
        server.on(PACKAGE, (s, exchange, query, body) -> json(() -> packageInfo(s, query.get("mp_appid"), query.get("mp_version"))));
        server.on(ZIP, (s, exchange, query, body) -> {
            File dir = packageDir(s, query.get("mp_appid"));
            if (dir == null) {
                exchange.sendResponseHeaders(404, -1);
                return new byte[0];
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (String name : files(dir, "")) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(new File(dir, name).toPath()));
                    zip.closeEntry();
                }
            }
            return bytes.toByteArray();
        });
        server.on(REPORT, (s, exchange, query, body) -> json(() -> {
            JSONArray events = new JSONArray(body);
            for (int i = 0; i < events.length(); i++) {
                reports.add(events.getJSONObject(i));
            }
            return new JSONObject().put("code", 0).put("count", events.length());
        }));
    }

    /** offline for a listed appid; else need_update when mp_version isn't the held package's version. */
    private static JSONObject packageInfo(BackendServer server, String appid, String mpVersion) throws Exception {
        File dir = packageDir(server, appid);
        boolean offline = appid != null && offlineAppids(server).contains(appid);
        if (!offline && dir == null) {
            return new JSONObject().put("code", 1).put("msg", "unknown mp_appid " + appid);
        }
        String version = offline ? "" : version(dir);
        return new JSONObject().put("code", 0).put("data", new JSONObject()
                .put("offline", offline)
                .put("need_update", !offline && !version.equals(mpVersion))
                .put("version", version)
                .put("download_url", offline ? "" : zipUrl(server, appid)));
    }

    private interface JsonAnswer {
        JSONObject get() throws Exception;
    }

    private static byte[] json(JsonAnswer answer) throws IOException {
        try {
            return answer.get().toString().getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The preload configuration's mini_program section (JSON): each package the server holds. */
    public static String preloadSection(BackendServer server) throws IOException {
        return new String(json(() -> {
            JSONArray list = new JSONArray();
            File[] dirs = new File(server.files, "miniprogram").listFiles(File::isDirectory);
            Arrays.sort(dirs);
            for (File dir : dirs) {
                list.put(new JSONObject().put("appid", dir.getName()).put("version", version(dir))
                        .put("downloadURL", zipUrl(server, dir.getName())));
            }
            return new JSONObject().put("enableCache", true).put("list", list);
        }), StandardCharsets.UTF_8);
    }

    private static String zipUrl(BackendServer server, String appid) {
        return server.url() + ZIP + "?mp_appid=" + appid;
    }

    private static File packageDir(BackendServer server, String appid) {
        File dir = new File(server.files, "miniprogram/" + appid);
        return appid != null && appid.matches("[0-9a-z]+") && dir.isDirectory() ? dir : null;
    }

    private static List<String> offlineAppids(BackendServer server) throws IOException {
        return Files.readAllLines(new File(server.files, "miniprogram/offline.txt").toPath());
    }

    private static String version(File dir) throws IOException {
        CRC32 crc = new CRC32();
        for (String name : files(dir, "")) {
            crc.update(name.getBytes(StandardCharsets.UTF_8));
            crc.update(Files.readAllBytes(new File(dir, name).toPath()));
        }
        return Long.toHexString(crc.getValue());
    }

    /** The package's file names, relative to its folder, in a fixed order. */
    private static List<String> files(File dir, String prefix) {
        List<String> names = new ArrayList<>();
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                names.addAll(files(child, prefix + child.getName() + "/"));
            } else {
                names.add(prefix + child.getName());
            }
        }
        return names;
    }
}
