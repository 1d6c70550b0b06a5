package com.tencent.slugsdk.minprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.MiniProgramApi;

@RunWith(RobolectricTestRunner.class)
public class SlugMiniProgramActivityTest extends MiniProgramTestBase {

    @Test
    public void downloadsThePackageAndShowsItsEntryPage() throws Exception {
        SlugMiniProgramActivity activity = openDemo();
        assertTrue(new File(packageDir("demoapp"), "mini-program.json").isFile());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        String served = MiniProgramApi.preloadSection(server).getJSONArray("list").getJSONObject(0).getString("version");
        assertEquals(served, MinProgramUtil.getLocalMiniProgramInfo(activity, "demoapp", "version"));
    }
}
