// Stand-in for React Native (not runnable on the JVM): called members only.
// The host drives the lifecycle (onHostResume/Pause/Destroy) and ends the JS instance (destroy);
// what native code sends to JS is kept in sentToJs, where the example and tests read it.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    /** The application's context, which holds the state; this one for itself. */
    private final ReactContext host;
    private final List<LifecycleEventListener> listeners = new CopyOnWriteArrayList<>();
    private Activity currentActivity;
    private boolean destroyed;
    /** Each call made on a JS module, as its arguments in order, e.g. {tag, eventName, payload}. */
    public final List<Object[]> sentToJs = new ArrayList<>();

    public ReactContext(Context base) {
        this(base, null);
    }

    protected ReactContext(Context base, ReactContext host) {
        super(base);
        this.host = host == null ? this : host;
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        // Records the arguments in sentToJs instead of calling into JS.
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
            (proxy, method, args) -> host.sentToJs.add(args));
    }

    public boolean hasActiveCatalystInstance() {
        return !host.destroyed;
    }

    public void destroy() {
        host.destroyed = true;
    }

    public Activity getCurrentActivity() {
        return host.currentActivity;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        // Unlike React Native, a listener added after resume gets no immediate onHostResume.
        host.listeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        host.listeners.remove(listener);
    }

    public void onHostResume(Activity activity) {
        host.currentActivity = activity;
        for (LifecycleEventListener listener : host.listeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : host.listeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        host.currentActivity = null;
        for (LifecycleEventListener listener : host.listeners) {
            listener.onHostDestroy();
        }
    }
}
