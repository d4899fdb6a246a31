// Stand-in for the Titanium SDK: the native side of a script object. It keeps the activity it was
// created in, its properties and the script's event listeners.
package org.appcelerator.kroll;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.proxy.ActivityProxy;
import org.mozilla.javascript.Scriptable;

public class KrollProxy implements KrollProxySupport {
    protected KrollDict properties = new KrollDict();
    private final Activity activity = TiApplication.getInstance().getCurrentActivity();
    private final KrollObject krollObject = new KrollObject();
    private final Map<String, List<KrollFunction>> listeners = new HashMap<>();

    /**
     * Only args[0], when it is a KrollDict, is used here; the script object and creationUrl are
     * ignored, though Titanium's own createProxy ties the proxy to them.
     */
    public static KrollProxy createProxy(Class<? extends KrollProxy> proxyClass, Scriptable object,
            Object[] args, String creationUrl) {
        try {
            KrollProxy proxy = proxyClass.getDeclaredConstructor().newInstance();
            if (args != null && args.length > 0 && args[0] instanceof KrollDict) {
                proxy.handleCreationDict((KrollDict) args[0]);
            }
            return proxy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public ActivityProxy getActivityProxy() {
        return new ActivityProxy(TiApplication.getInstance().getCurrentActivity());
    }

    public KrollObject getKrollObject() {
        return krollObject;
    }

    // A path without a scheme is relative to the app's Resources (app://)
    public String resolveUrl(String scheme, String path) {
        // The scheme argument is ignored here; Titanium's KrollProxy uses it to resolve the path
        // against the proxy's creation URL.
        if (path.contains("://") || path.startsWith("/")) {
            return path;
        }
        return "app://" + path;
    }

    public void handleCreationDict(KrollDict options) {
        properties.putAll(options);
    }

    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void addEventListener(String event, KrollFunction listener) {
        synchronized (listeners) {
            listeners.computeIfAbsent(event, k -> new ArrayList<>()).add(listener);
        }
    }

    public boolean fireEvent(String event, Object data) {
        List<KrollFunction> called;
        synchronized (listeners) {
            called = new ArrayList<>(listeners.getOrDefault(event, new ArrayList<>()));
        }
        HashMap args = data instanceof HashMap ? (HashMap) data : new HashMap();
        args.put("type", event);
        for (KrollFunction listener : called) {
            listener.call(krollObject, args);
        }
        return !called.isEmpty();
    }
}
