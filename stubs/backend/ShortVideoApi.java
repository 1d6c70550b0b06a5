package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the short-video part of the SDK's backend (/moss/svideo/...): it holds the videos
 * of files/shortvideo/videos.json, hands them out page by page (the feed starts at a shared video
 * and wraps round at the end), counts likes (one per user, the user being the login query's
 * openid) and shares, keeps the bullet comments sent to it and takes the reports.
 * Every answer is {"ret":0,"data":{...}}, or {"ret":1,"msg":...} for a video it doesn't hold.
 */
public class ShortVideoApi {
    static final int PAGE = 4;

    private final JSONArray videos;
    private final Set<String> likes = new HashSet<>();

    private ShortVideoApi(JSONArray videos) {
        this.videos = videos;
    }

    /** The feed's videos: files/shortvideo/videos.json. */
    static JSONArray videos(BackendServer server) throws IOException {
        File list = new File(server.files, "shortvideo/videos.json");
        try {
            return new JSONArray(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static void register(BackendServer server) throws IOException {
        final ShortVideoApi api = new ShortVideoApi(videos(server));
        server.on("/moss/svideo/get_square_videos", new BackendServer.Api() {
            public byte[] answer(BackendServer s, HttpExchange exchange, Map<String, String> query, String body) throws IOException {
                return api.feed(s, query);
            }
        });
        for (final String action : new String[]{"like", "unlike", "share", "submit_danmu", "report_user_action"}) {
            server.on("/moss/svideo/" + action, new BackendServer.Api() {
                public byte[] answer(BackendServer s, HttpExchange exchange, Map<String, String> query, String body) throws IOException {
                    return api.act(action, query);
                }
            });
        }
    }

    /** PAGE videos from the cursor "state" (from the shared video on a first entry) and the next cursor. */
    private synchronized byte[] feed(BackendServer server, Map<String, String> query) throws IOException {
        try {
            int start = parse(query.get("state")) % videos.length();
            if ("1".equals(query.get("first_entry"))) {
                start = Math.max(0, find(query.get("share_id")));
            }
            JSONArray page = new JSONArray();
            for (int i = 0; i < PAGE; i++) {
                JSONObject video = new JSONObject(videos.getJSONObject((start + i) % videos.length()).toString());
                video.put("cover", server.url() + video.getString("cover"));
                video.put("liked", likes.contains(query.get("openid") + "/" + video.getString("content_id")));
                page.put(video);
            }
            return ok(new JSONObject().put("list", page).put("state", (start + PAGE) % videos.length()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private synchronized byte[] act(String action, Map<String, String> query) throws IOException {
        try {
            String id = query.get("content_id");
            int index = find(id);
            if ("report_user_action".equals(action)) {
                return ok(new JSONObject().put("action", query.get("action")));
            }
            if (index < 0) {
                return new JSONObject().put("ret", 1).put("msg", "no video " + id).toString().getBytes(StandardCharsets.UTF_8);
            }
            JSONObject video = videos.getJSONObject(index);
            String like = query.get("openid") + "/" + id;
            if ("like".equals(action) && likes.add(like)) {
                video.put("like_count", video.getInt("like_count") + 1);
            } else if ("unlike".equals(action) && likes.remove(like)) {
                video.put("like_count", video.getInt("like_count") - 1);
            } else if ("share".equals(action)) {
                video.put("share_count", video.getInt("share_count") + 1);
                return ok(new JSONObject().put("stag", id + "s" + video.getInt("share_count")));
            } else if ("submit_danmu".equals(action)) {
                video.getJSONArray("danmu").put(new JSONObject().put("text", query.get("msg"))
                        .put("time", parse(query.get("time"))).put("type", 0));
                return ok(new JSONObject().put("count", video.getJSONArray("danmu").length()));
            }
            return ok(new JSONObject().put("like_count", video.getInt("like_count")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private int find(String contentId) throws JSONException {
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("content_id").equals(contentId)) {
                return i;
            }
        }
        return -1;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] ok(JSONObject data) throws JSONException {
        return new JSONObject().put("ret", 0).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    }
}
