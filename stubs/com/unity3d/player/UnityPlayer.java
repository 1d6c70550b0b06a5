// Stand-in for Unity's UnityPlayer, the host engine that is not rebuilt: UnitySendMessage logs
// what it receives and keeps it in a list, so the example and tests can show what arrived.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    private static final String TAG = "UnityPlayer";

    /** The messages received, oldest first, each as [gameObject, method, message]. */
    public static final List<List<String>> messages =
            Collections.synchronizedList(new ArrayList<List<String>>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        messages.add(Arrays.asList(gameObject, method, message));
    }
}
