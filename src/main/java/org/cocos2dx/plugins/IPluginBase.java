package org.cocos2dx.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

/**
 * Root of the plug-ins that the platform bridge loads by name from the manifest. Each lifecycle
 * call does nothing unless the plug-in overrides it.
 */
public class IPluginBase {

    /** Each plug-in has a nested class named ClassLoader that builds it. */
    public interface IClassLoader {
        IPluginBase newInstance();
    }

    public interface IClassLoaderEx {
        IPluginBase newInstance(Application app);
    }

    /** A public method called by name, chosen by the number and types of the arguments. */
    public static class CallMethod {
        private final String name;
        private final Object[] args;

        CallMethod(String name, Object... args) {
            this.name = name;
            this.args = args;
        }

        public Object call(Object target) throws Exception {
            // getMethods lists public methods only, inherited ones included, in no fixed order, so
            // when several overloads fit, which one runs is not fixed.
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name) && accepts(m.getParameterTypes())) {
                    // An exception thrown by the method arrives wrapped in
                    // InvocationTargetException.
                    return m.invoke(target, args);
                }
            }
            throw new NoSuchMethodException(target.getClass().getName() + "." + name);
        }

        /**
         * Only a missing method gives null here; a method that returns null looks the same to the
         * caller.
         */
        public Object callWithIgnoreNoSuchMethodException(IPluginBase target) throws Exception {
            try {
                return call(target);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        private boolean accepts(Class<?>[] types) {
            // The count must match exactly, so a varargs method fits only when its array is passed
            // as one argument.
            if (types.length != args.length) return false;
            for (int i = 0; i < types.length; i++) {
                // Boxes primitive parameter types, so int becomes Integer. Example: (String, int)
                // fits ("a", 1), but (String, long) does not, since Integer is not widened.
                Class<?> t = MethodType.methodType(types[i]).wrap().returnType();
                // A null argument fits any reference parameter but no primitive one.
                if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i])) return false;
            }
            return true;
        }
    }

    public static CallMethod prepareCallMethod(String name, Object... args) {
        return new CallMethod(name, args);
    }

    /** The id that callMethod and the SDK server's pluginId use: the class's simple name. */
    public String getPluginId() {
        // The simple name drops the package, so two plug-ins with the same class name share one
        // id.
        return getClass().getSimpleName();
    }

    public Object callMethod(String methodName, Object... args) throws Exception {
        return prepareCallMethod(methodName, args).call(this);
    }

    public void initAppliction(Application app) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreate(Activity act) {
    }

    public void onStart(Activity act) {
    }

    public void onRestart(Activity act) {
    }

    public void onResume(Activity act) {
    }

    public void onStop(Activity act) {
    }

    public void onPause(Activity act) {
    }

    public void onDestroy(Activity act) {
    }

    public void onNewIntent(Activity act, Intent intent) {
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }
}
