// Stand-in for the maker's JS UI engine: the engine's registry of modules, controllers and pages
// (com.tencent.mtt.hippy.HippyEngineContext). As no script runs, its public calls stand for the
// page's script: call a module method, create a view, update its props, call a UI function.
package com.tencent.mtt.hippy;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class HippyEngineContext {
    private final HippyEngine.EngineInitParams params;
    private final Map<String, HippyNativeModuleBase> modules = new HashMap<>();
    private final Map<String, HippyViewController> controllers = new HashMap<>();
    private final Map<View, HippyViewController> viewControllers = new HashMap<>();
    private final SparseArray<HippyRootView> instances = new SparseArray<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    HippyEngineContext(HippyEngine.EngineInitParams params) {
        this.params = params;
    }

    public HippyRootView getInstance(int id) {
        return instances.get(id);
    }

    public HippyImageLoader getImageLoader() {
        return params.imageLoader;
    }

    /** Calls the module's @HippyMethod on the main thread; a Promise parameter gets promise. */
    public void callNativeModule(String moduleName, String methodName, HippyArray args,
            Promise promise) {
        final HippyNativeModuleBase module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        for (final Method method : module.getClass().getMethods()) {
            HippyMethod annotation = method.getAnnotation(HippyMethod.class);
            if (annotation == null || !annotation.name().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            final Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                values[i] = types[i] == Promise.class
                        ? promise : convert(args.get(next++), types[i]);
            }
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    invoke(method, module, values);
                }
            };
            // Each module method runs on the main thread: at once when the caller is already on
            // it, otherwise posted. The real engine instead runs a module on the thread its
            // annotation names, by default its bridge thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                call.run();
            } else {
                mainHandler.post(call);
            }
            return;
        }
        throw new IllegalArgumentException("no method " + moduleName + "." + methodName);
    }

    /** Creates a view of the named controller with props and adds it to the page rootId. */
    public View createView(int rootId, String name, HippyMap props) {
        HippyRootView root = instances.get(rootId);
        HippyViewController controller = controllers.get(name);
        if (controller == null) {
            throw new IllegalArgumentException("no controller " + name);
        }
        View view = controller.createView(root.getContext());
        if (view == null) {
            return null;
        }
        viewControllers.put(view, controller);
        updateProps(view, props);
        // No layout runs here, so each view fills its page.
        root.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    /** Calls the @HippyControllerProps setter of each prop given; null takes the default. */
    public void updateProps(View view, HippyMap props) {
        HippyViewController controller = viewControllers.get(view);
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            for (Method setter : controller.getClass().getMethods()) {
                HippyControllerProps annotation = setter.getAnnotation(HippyControllerProps.class);
                if (annotation == null || !annotation.name().equals(prop.getKey())) {
                    continue;
                }
                Object value = prop.getValue();
                // Only a string default is applied, unlike the real engine, which also applies
                // number and boolean defaults. Here a null prop of another type reaches the setter
                // as null, or as 0 or false for a primitive parameter.
                if (value == null && HippyControllerProps.STRING.equals(annotation.defaultType())) {
                    value = annotation.defaultString();
                }
                invoke(setter, controller, view, convert(value, setter.getParameterTypes()[1]));
            }
        }
    }

    /** Calls the view's controller's dispatchFunction, with the promise when one is given. */
    @SuppressWarnings("unchecked")
    public void callUIFunction(View view, String functionName, HippyArray args, Promise promise) {
        HippyViewController controller = viewControllers.get(view);
        try {
            if (promise == null) {
                controller.dispatchFunction(view, functionName, args);
            } else {
                controller.dispatchFunction(view, functionName, args, promise);
            }
        } catch (RuntimeException e) {
            report(e);
        }
    }

    void register(HippyAPIProvider provider) {
        for (HippyNativeModuleBase module : provider.getNativeModules(this)) {
            modules.put(module.getClass().getAnnotation(HippyNativeModule.class).name(), module);
        }
        for (Class<? extends HippyViewController> type : provider.getControllers()) {
            try {
                controllers.put(type.getAnnotation(HippyController.class).name(),
                        type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void addInstance(HippyRootView root) {
        instances.put(root.getId(), root);
    }

    void removeInstance(HippyRootView root) {
        instances.remove(root.getId());
    }

    void clear() {
        modules.clear();
        controllers.clear();
        viewControllers.clear();
        instances.clear();
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null && type.isPrimitive()) {
            return type == boolean.class ? Boolean.FALSE : convert(0, type);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == boolean.class || type == Boolean.class) {
                return number.intValue() != 0;
            }
        }
        return value;
    }

    private void invoke(Method method, Object target, Object... values) {
        try {
            method.invoke(target, values);
        } catch (InvocationTargetException e) {
            report(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // A native failure goes to the host's exception handler, as the engine reports it.
    private void report(Throwable error) {
        if (params.exceptionHandler != null && error instanceof Exception) {
            params.exceptionHandler.handleNativeException((Exception) error, true);
        } else if (error instanceof RuntimeException) {
            throw (RuntimeException) error;
        } else {
            throw new IllegalStateException(error);
        }
    }
}
