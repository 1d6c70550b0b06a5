// Stand-in for the game's module framework (bcore): its reflection helper, which calls a module
// handler's public method of the given name with the call's data map.
package com.elvano.bcore.utils;

import com.elvano.bcore.base.BCoreLog;

import java.lang.reflect.Method;
import java.util.Map;

public class ClassUtils {
    /** The method's result, or null when the handler has no such method or it throws. */
    public static Object invoke(Object target, String moduleName, String methodName, Map<String, Object> data) {
        try {
            Method method = target.getClass().getMethod(methodName, Map.class);
            return method.invoke(target, data);
        } catch (Exception e) {
            BCoreLog.d(moduleName + ": " + methodName + " failed: " + e);
            return null;
        }
    }
}
