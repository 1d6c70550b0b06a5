// Stand-in for the game's module framework (bcore), which loads the game's modules: its log,
// with the one call the modules make.
package com.elvano.bcore.base;

import android.util.Log;

public class BCoreLog {
    public static void d(String msg) {
        Log.d("BCore", msg);
    }
}
