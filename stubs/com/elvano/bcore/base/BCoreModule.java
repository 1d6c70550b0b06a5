// Stand-in for the game's module framework (bcore): the base class of a module. The framework
// calls attachBaseContext with the module's config JSON, then init with the game's activity, then
// callFunction for each of the game's calls.
package com.elvano.bcore.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

public abstract class BCoreModule {
    public abstract String getModuleName();

    public abstract String getModuleVersion();

    public abstract void attachBaseContext(Application application, Context context, String config);

    public void init(Activity activity, Map<String, String> metaMap, OnModuleListener onModuleListener) {
        BCoreLog.d(getModuleName() + " " + getModuleVersion() + " init");
    }

    public abstract Object callFunction(String name, Map<String, Object> data);
}
