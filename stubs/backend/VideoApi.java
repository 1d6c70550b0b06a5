package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Stand-in for the video service's video-info API, GET /getinfo?vids=VID, which the SDK's
 * MediaPlayer view asks for a video's play link. It answers for the videos it holds, the files
 * under files/video/ (VID is the file's name without ".mp4"): exem 0 with the link under which this
 * server serves the file, the file's name and a key made from its bytes, wrapped as
 * getinfoReply(...); exem 1 for a VID it does not hold.
 */
public class VideoApi {
    public static void register(BackendServer server) {
        server.on("/getinfo", new BackendServer.Api() {
            public byte[] answer(BackendServer server, HttpExchange exchange, Map<String, String> query,
                    String body) throws IOException {
                String vid = query.get("vids");
                File video = new File(server.files, "video/" + vid + ".mp4");
                String json = "{\"exem\":1}";
                if (vid != null && vid.matches("\\w+") && video.isFile()) {
                    json = "{\"exem\":0,\"vl\":{\"vi\":[{\"fn\":\"" + video.getName() + "\",\"fvkey\":\""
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
