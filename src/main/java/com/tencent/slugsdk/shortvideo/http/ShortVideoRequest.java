/*
 * Builds each feed request as a form-encoded parameter string and hands it to send with one of the
 * config's path constants. send turns the page url into the base address and runs the request on
 * the shared pool through SlugUtil. It then reads the JSON envelope's ret and routes data or a
 * message through answer, which posts to the main thread. videoRecommendGet is the one call with
 * state: it reads firstEntry and state from the shared ShortVideoConfig and writes them back when
 * a page arrives.
 */
package com.tencent.slugsdk.shortvideo.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.shortvideo.ShortVideoConfig;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.slugsdk.util.ThreadPoolManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feed's requests. They go to the server of the page the feed was opened over (the web
 * screen's url), with the page's login query appended, run on the shared pool, and call back on
 * the main thread with the answer's data object ({"ret":0,"data":{...}}), or with the failure.
 */
public class ShortVideoRequest {
    private static final String TAG = "ShortVideoRequest";
    /**
     * Bound to the main looper when the class loads, so answer can post from pool threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface RequestCallback {
        void successCallback(JSONObject data);

        void failedCallback(String msg);
    }

    /** A page of recommended videos; the answer's "state" is where the next page starts. */
    public static void videoRecommendGet(final RequestCallback cb) {
        final ShortVideoConfig config = ShortVideoConfig.getInstance();
        send(false, ShortVideoConfig.REQUEST_SQUARE_VIDEOS_LIST, "first_entry=" + config.firstEntry
                + "&state=" + config.state + "&share_id=" + encode(config.getShareId())
                + "&share_tag=" + encode(config.getShareTag()) + "&game=" + encode(config.getGame())
                + "&tag=" + encode(config.tag), new RequestCallback() {
            @Override
            public void successCallback(JSONObject data) {
                // Once any page arrives, later calls send first_entry=0; a failure leaves both
                // fields as they were, so a retry asks for the same page again.
                config.firstEntry = 0;
                if (data != null) {
                    // The old state is the fallback, so an answer without a numeric "state" keeps
                    // it: with state 20 and no "state" in data, the next call sends 20 again.
                    config.state = data.optInt("state", config.state);
                }
                if (cb != null) {
                    cb.successCallback(data);
                }
            }

            @Override
            public void failedCallback(String msg) {
                if (cb != null) {
                    cb.failedCallback(msg);
                }
            }
        });
    }

    public static void userReportGet(String action, String extra, String videoId, String staySec, String playSec,
                                     RequestCallback cb) {
        // Every value goes through encode, so a null argument is sent as an empty value, for
        // example stay_time= when staySec is null.
        send(false, ShortVideoConfig.REQUEST_REPORT_USER_ACTION, "action=" + encode(action) + "&extra=" + encode(extra)
                + "&content_id=" + encode(videoId) + "&stay_time=" + encode(staySec) + "&play_time=" + encode(playSec), cb);
    }

    /** Reports that a video started showing. */
    public static void videoReportGet(String videoId, RequestCallback cb) {
        userReportGet("view", "", videoId, "", "", cb);
    }

    public static void videoVoteGet(String videoId, boolean like, RequestCallback cb) {
        // Like and unlike differ only in the path; both send just the content id.
        send(false, like ? ShortVideoConfig.REQUEST_LIKE : ShortVideoConfig.REQUEST_UNLIKE,
                "content_id=" + encode(videoId), cb);
    }

    /** The share tag ("stag") that a shared link carries. */
    public static void shareSTAGGet(String videoId, RequestCallback cb) {
        send(false, ShortVideoConfig.REQUEST_SHARE, "content_id=" + encode(videoId), cb);
    }

    /** Sends a bullet comment, timed at the player's position. */
    public static void danmaSubmitPost(VideoInfo videoInfo, String msg, RequestCallback cb) {
        // The position is read from the player at send time; with no player attached the comment
        // is timed 0.
        int time = videoInfo.shortVideoPlayer != null ? videoInfo.shortVideoPlayer.getCurrentPosition() : 0;
        send(true, ShortVideoConfig.REQUEST_SUBMIT_DANMU, "content_id=" + encode(videoInfo.videoId)
                + "&vid=" + encode(videoInfo.vid) + "&msg=" + encode(msg) + "&time=" + time, cb);
    }

    private static String encode(String value) {
        try {
            // UTF-8 form encoding: a space becomes "+" and "&" becomes "%26", so "a b&c" is sent
            // as "a+b%26c".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void send(final boolean post, String path, final String params, final RequestCallback cb) {
        final String url;
        try {
            // Only the page's scheme and authority (host and any port) are kept; its path and
            // query are replaced by path plus the login query when that is non-empty. With no
            // activity held or no "url" extra, this throws and lands in the catch.
            Uri page = Uri.parse(SlugWebActivity.weakReference.get().getIntent().getStringExtra("url"));
            String login = ShortVideoConfig.getInstance().getLoginStatus();
            url = page.getScheme() + "://" + page.getEncodedAuthority() + path
                    + (SlugUtil.strNotEmpty(login) ? "?" + login : "");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            // Even this early failure goes through answer, so the callback runs later on the main
            // thread, never inside the caller's own call.
            answer(cb, null, "no page to send to");
            return;
        }
        // url and params are fixed before the task is queued; the network work itself runs on the
        // shared pool.
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                SlugUtil.RequestCallback callback = new SlugUtil.RequestCallback() {
                    @Override
                    public String getParameter() {
                        // The parameters reach SlugUtil here, not in the url built above.
                        return params;
                    }

                    @Override
                    public void successCallback(InputStream inputStream) throws IOException {
                        JSONObject json;
                        try {
                            json = new JSONObject(SlugFile.readText(inputStream));
                        } catch (JSONException e) {
                            // Wrapped because IOException is the only checked type this callback
                            // may throw.
                            throw new IOException(e);
                        }
                        // A missing ret reads as -1 and fails. The message is the answer's "msg"
                        // when present, else "ret " plus the raw value, such as "ret 5", or "ret
                        // null" when ret is absent.
                        if (json.optInt("ret", -1) == 0) {
                            // data is null when the answer has no "data" object, and the success
                            // callback then gets null.
                            answer(cb, json.optJSONObject("data"), null);
                        } else {
                            answer(cb, null, json.optString("msg", "ret " + json.opt("ret")));
                        }
                    }

                    @Override
                    public void failedCallback(String msg) {
                        answer(cb, null, msg);
                    }
                };
                // Only danmaSubmitPost passes true.
                if (post) {
                    SlugUtil.requestPost(url, callback);
                } else {
                    SlugUtil.requestGet(url, callback);
                }
            }
        });
    }

    /** Calls back on the main thread: failed when msg is set, else successful with data. */
    private static void answer(final RequestCallback cb, final JSONObject data, final String msg) {
        // Without a callback nothing is posted.
        if (cb == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A non-null msg picks the failure branch; data is only read on success.
                if (msg != null) {
                    cb.failedCallback(msg);
                } else {
                    cb.successCallback(data);
                }
            }
        });
    }
}
