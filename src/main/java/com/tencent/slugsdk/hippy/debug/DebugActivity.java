package com.tencent.slugsdk.hippy.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The page's debug screen, opened by DebugModule.debug: a plain screen.
 */
public class DebugActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Debug");
        setContentView(text);
    }
}
