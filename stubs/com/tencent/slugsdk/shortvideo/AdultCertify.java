// Stand-in for the age-verification (minor protection) service that the feed asks before it plays,
// which this build can't have: it holds the open ids of the users who verified as adults, and any
// other user may not watch. Only the example's and the tests' own calls add to it.
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AdultCertify {
    private static final Set<String> adults = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnCheckAdult {
        void onResult(boolean canPlay);

        void onVideoExit();
    }

    /** Records that the user with this open id verified as an adult. */
    public static synchronized void certify(String openId) {
        adults.add(openId);
    }

    /** Answers on the main thread whether the feed's user (ShortVideoConfig.openId) may watch. */
    public void checkAdultCer(Context context, final OnCheckAdult callback) {
        final boolean canPlay;
        synchronized (AdultCertify.class) {
            canPlay = adults.contains(ShortVideoConfig.getInstance().openId);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(canPlay);
            }
        });
    }

    /** The landscape ban picture's url; "" keeps the bundled one. */
    public String getHorizontalScreenPic() {
        return "";
    }

    /** Drops an answer not yet given. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
