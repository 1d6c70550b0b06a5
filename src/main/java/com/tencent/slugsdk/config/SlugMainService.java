/*
 * On each start, calls UnitySendMessage by reflection with the game object, method and message
 * extras from the intent, then stops for that start. onBind returns null, so it cannot be bound.
 */
package com.tencent.slugsdk.config;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.slugsdk.util.SlugLog;

/**
 * Runs in the game's process and passes a message from the SDK's pages on to Unity.
 */
public class SlugMainService extends Service {
    private static final String TAG = "SlugMainService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                // Reflection lets this class compile without Unity. If UnityPlayer is absent, the
                // exception is logged and the service still stops.
                Class.forName("com.unity3d.player.UnityPlayer")
                        .getMethod("UnitySendMessage", String.class, String.class, String.class)
                        .invoke(null, intent.getStringExtra("unityGameObjectName"),
                                intent.getStringExtra("unityMethodName"),
                                intent.getStringExtra("unityMessage"));
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // stopSelf(startId) stops only if no newer start has arrived. START_NOT_STICKY means a
        // killed service is not restarted to redeliver these messages.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
