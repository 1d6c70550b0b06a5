/*
 * Checks the preload cache against a local BackendServer. Each init form fetches a config from
 * PreloadApi.PATH and downloads the listed files into the cache directory under MD5-derived names.
 * It records each url and version in a serialized map that SlugGetLocalSource reads when serving
 * web view resources. Downloads run in the background, so tests poll with await and count fetches
 * in the server's request log. SlugConfigService.backendUrl is static, so setUp points it at the
 * server and tearDown clears it.
 */
package com.tencent.slugsdk.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.tencent.slugsdk.BuildConfig;
import com.tencent.slugsdk.SlugWebAdapter;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.PreloadApi;

@RunWith(RobolectricTestRunner.class)
public class SlugDowndoadCacheTest {
    private BackendServer server;
    private Context context;
    private String js;
    private String css;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        SlugConfigService.backendUrl = server.url();
        context = RuntimeEnvironment.getApplication();
        // Registers css so the cached css response can be given the text/css MIME type checked
        // below.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("css", "text/css");
        js = server.url() + "/preload/community.js";
        css = server.url() + "/preload/community.css";
    }

    @After
    public void tearDown() {
        server.stop();
        SlugConfigService.backendUrl = null;
    }

    @Test
    public void eachFormOfInitFillsTheCacheThatServesTheWebView() throws Exception {
        // Each config fetch carries the SDK version as a query parameter, so the exact request
        // line is counted.
        String configRequest = "GET " + PreloadApi.PATH + "?sdk_version=" + BuildConfig.VERSION_NAME;
        SlugWebAdapter.initSlugSDKConfig(context);
        await(() -> cached(css) != null && cached(js) != null);
        SlugWebAdapter.initSlugSDKConfig(context, "game-1", 3, "player-1");
        // The later init forms, with game id, platform, openid and extra JSON, each fetch the
        // config once more: 2 requests, then 3.
        await(() -> count(configRequest) == 2);
        SlugWebAdapter.initSlugSDKConfig(context, "game-1", 3, "player-1", "{\"bliAppKey\":\"k\"}");
        await(() -> count(configRequest) == 3);
        // After 300 ms more, the unchanged css has still been downloaded once, so matching files
        // are not fetched again on repeat inits.
        Thread.sleep(300);
        assertEquals(1, count("GET /preload/community.css"));

        Map<?, ?> config = readConfig();
        assertEquals(2, config.size());
        // Entries are keyed by the cache file name built from the url. The version is the MD5 of
        // the file content on the server.
        Map<?, ?> entry = (Map<?, ?>) config.get(SlugFile.getMd5FileName(css, null));
        assertEquals(css, entry.get("url"));
        assertEquals(SlugFile.getFileMd5(serverFile("community.css").getPath()), entry.get("version"));
        // The url carries an extra "?v=2" and still resolves to the cached css, so the lookup
        // ignores the query. The served bytes equal the server file.
        WebResourceResponse response = SlugGetLocalSource.getFilterSourceResponse(css + "?v=2", context);
        assertEquals("text/css", response.getMimeType());
        assertArrayEquals(Files.readAllBytes(serverFile("community.css").toPath()),
                readAll(response));
        // A url missing from the config yields null, leaving the web view to load it from the
        // network.
        assertNull(SlugGetLocalSource.getFilterSourceResponse(server.url() + "/web/community.html", context));
    }

    @Test
    public void aSecondConfigRefetchesOnlyTheFileWhoseMd5Changed() throws Exception {
        SlugConfigService.initService(context);
        await(() -> cached(css) != null && cached(js) != null);
        File cachedJs = cached(js);
        // Overwriting the cached js makes its MD5 differ from the version listed in the config,
        // while the css stays intact.
        try (FileOutputStream out = new FileOutputStream(cachedJs)) {
            out.write("stale".getBytes());
        }

        SlugConfigService.initService(context);
        // The refetch deletes the cached file before it renames the new one in: a missing file is not done yet.
        String fresh = SlugFile.getFileMd5(serverFile("community.js").getPath());
        await(() -> count("GET /preload/community.js") == 2 && fresh.equals(SlugFile.getFileMd5(cachedJs.getPath())));
        Thread.sleep(300);
        // The css matched its version and was not requested a second time.
        assertEquals(1, count("GET /preload/community.css"));
    }

    private File serverFile(String name) {
        return new File(server.files, "preload/" + name);
    }

    private File cached(String url) throws Exception {
        File file = new File(SlugConfigService.getLocalCacheConfigPath(context), SlugFile.getMd5FileName(url, null));
        // Returns null until the file exists, which lets await treat a missing file as not yet
        // downloaded.
        return file.isFile() ? file : null;
    }

    private Map<?, ?> readConfig() throws Exception {
        // The config file is a Java-serialized Map of cache name to an entry map with url and
        // version.
        File file = new File(SlugConfigService.getLocalCacheConfigPath(context), SlugDowndoadCache.LOCALCACHEFILE_NAME);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Map<?, ?>) in.readObject();
        }
    }

    private int count(String request) {
        return Collections.frequency(server.requests(), request);
    }

    private static byte[] readAll(WebResourceResponse response) throws Exception {
        try (java.io.InputStream in = response.getData()) {
            return in.readAllBytes();
        }
    }

    /**
     * Polls up to 100 times with 100 ms sleeps, about 10 s. It then checks once more so a
     * condition that never came true fails with "timed out".
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue("timed out", done.call());
    }
}
