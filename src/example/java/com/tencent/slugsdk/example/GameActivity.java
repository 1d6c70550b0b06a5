package com.tencent.slugsdk.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The game's own screen in the example: it shows, line by line, what the SDK answered.
 */
public class GameActivity extends Activity {
    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log = new TextView(this);
        log.setTextColor(Color.BLACK);
        log.setBackgroundColor(Color.WHITE);
        log.setTextSize(14);
        log.setPadding(24, 24, 24, 24);
        setContentView(log);
    }

    /** Prints a line and shows it on the game's screen. */
    public void show(String line) {
        System.out.println("[game] " + line);
        log.append(line + "\n");
    }
}
