package backend;

import com.sun.net.httpserver.HttpExchange;

import com.tencent.slugsdk.shortvideo.ShortVideoConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video service's video-info API, GET /getinfo?vids=VID&defn=DEFINITION, which the
 * SDK's MediaPlayer view and its player (model.PlayVideo) ask for a video's play link. It answers for
 * the videos it holds: the files under files/video/ (VID is the file's name without ".mp4"), held at
 * the definition asked, and the short-video feed's videos (files/shortvideo/videos.json), each held
 * at its "definitions" as its "clip", a file's name under files/video/. A definition asked by its code
 * is the name that ShortVideoConstants.QUALITY_MAP gives it. The answer, wrapped as
 * getinfoReply(...), is exem 0 with the link under which this server serves the file, the file's
 * name and a key made from its bytes, the definitions held (defns) and the one that the link plays
 * (defn: the one asked, when held, else the first); exem 1 for a VID it does not hold.
 */
public class VideoApi {
    public static void register(BackendServer server) throws IOException {
        final Map<String, JSONObject> feed = new HashMap<>();
        JSONArray videos = ShortVideoApi.videos(server);
        for (int i = 0; i < videos.length(); i++) {
            feed.put(videos.optJSONObject(i).optString("vid"), videos.optJSONObject(i));
        }
        server.on("/getinfo", new BackendServer.Api() {
            public byte[] answer(BackendServer server, HttpExchange exchange, Map<String, String> query,
                    String body) throws IOException {
                String vid = query.get("vids");
                // A definition asked by the service's code ("shd") is the name that the SDK gives it (超清).
                String defn = ShortVideoConstants.QUALITY_MAP.getOrDefault(query.get("defn"), query.get("defn"));
                JSONObject held = feed.get(vid);
                File video = new File(server.files, "video/" + (held != null ? held.optString("clip") : vid) + ".mp4");
                JSONArray defns = held != null ? held.optJSONArray("definitions") : new JSONArray().put(defn);
                String playing = defns.optString(0);
                for (int i = 0; i < defns.length(); i++) {
                    playing = defns.optString(i).equals(defn) ? defn : playing;
                }
                String json = "{\"exem\":1}";
                if (vid != null && vid.matches("\\w+") && video.isFile()) {
                    json = "{\"exem\":0,\"defn\":" + JSONObject.quote(playing) + ",\"defns\":" + defns
                            + ",\"vl\":{\"vi\":[{\"fn\":\"" + video.getName() + "\",\"fvkey\":\""
                            + md5(Files.readAllBytes(video.toPath())) + "\",\"ul\":{\"ui\":[{\"url\":\""
                            + server.url() + "/video/\"}]}}]}}";
                }
                return ("getinfoReply(" + json + ")").getBytes(StandardCharsets.UTF_8);
            }
        });
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
