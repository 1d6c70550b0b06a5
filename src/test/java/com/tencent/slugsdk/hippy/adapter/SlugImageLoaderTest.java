/*
 * Tests that SlugImageLoader.fetchImage loads images from a BackendServer that is started fresh
 * for each test and stopped after it. Each test calls fetch, which starts a load and then polls
 * until the shared callback has stored either a drawable or an error in answer. The test then
 * checks that result and the server's request log. The cache test first puts a file under the
 * local cache config path, named by SlugFile.getMd5FileName for the url, and expects the loader to
 * answer with no request at all.
 */
package com.tencent.slugsdk.hippy.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import backend.BackendServer;

import com.tencent.mtt.hippy.adapter.image.HippyDrawable;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.hippy.HippyTestPage;
import com.tencent.slugsdk.util.SlugFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlugImageLoaderTest {
    private BackendServer server;
    /**
     * One-slot holder that the anonymous callback writes into; it is a final array so the callback
     * can store into it, and null means no answer has come yet. JUnit makes a new instance for
     * each test, so every test starts with null here.
     */
    private final Object[] answer = new Object[1];
    /**
     * Both outcomes land in the same slot, so tests tell them apart by type: a HippyDrawable on
     * success, a Throwable on failure.
     */
    private final HippyImageLoader.Callback callback = new HippyImageLoader.Callback() {
        @Override
        public void onRequestSuccess(HippyDrawable drawable) {
            answer[0] = drawable;
        }

        @Override
        public void onRequestFail(Throwable error, String msg) {
            answer[0] = error;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchesTheImageFromItsUrl() throws Exception {
        fetch(server.url() + "/hippy/banner.png");
        assertEquals(120, ((HippyDrawable) answer[0]).getBitmap().getWidth());
        assertEquals("GET /hippy/banner.png", server.requests().get(0));
    }

    @Test
    public void answersFromTheLocalCacheFileWhenThereIsOne() throws Exception {
        String url = server.url() + "/hippy/cached.png";
        File cached = new File(SlugConfigService.getLocalCacheConfigPath(RuntimeEnvironment.getApplication()),
                SlugFile.getMd5FileName(url, null));
        // The cache directory may not exist yet in a fresh Robolectric application, so its parents
        // are made before the copy.
        cached.getParentFile().mkdirs();
        // Copies a stub PNG into the cache file, so the loader finds a decodable image there
        // without asking the server.
        Files.copy(new File("stubs/backend/files/hippy/banner.png").toPath(), cached.toPath());

        fetch(url);
        assertNotNull(((HippyDrawable) answer[0]).getBitmap());
        // An empty request log shows that the answer came from the cached file and not from the
        // server.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aMissingImageFails() throws Exception {
        fetch(server.url() + "/hippy/missing.png");
        assertTrue(answer[0] instanceof Exception);
    }

    private void fetch(String url) throws InterruptedException {
        // The third argument is null; the result arrives only through the shared callback.
        new SlugImageLoader(RuntimeEnvironment.getApplication()).fetchImage(url, callback, null);
        // Polls up to 200 times, 25 ms apart (about 5 seconds), and idles the page's looper on
        // each pass so that callbacks posted to it can run. The loop stops as soon as answer is
        // set; on a timeout answer stays null and the caller's cast or assert fails.
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(25);
            HippyTestPage.idle();
        }
    }
}
