// Stand-in for the Titanium SDK's Rhino glue: the prototype classes of the app's proxies.
package org.appcelerator.kroll.runtime.rhino;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class KrollBindings {
    private static final Map<String, Class<? extends Proxy>> externalBindings = new HashMap<>();
    private static final Map<String, Object> bindings = new HashMap<>();

    public static void addExternalBinding(String name, Class<? extends Proxy> prototypeClass) {
        externalBindings.put(name, prototypeClass);
    }

    static Class<? extends Proxy> getExternalBinding(String name) {
        return externalBindings.get(name);
    }

    public static Object getProxyBinding(Context cx, Scriptable scope, String name, Class<? extends Proxy> prototypeClass) {
        return bindings.computeIfAbsent(name, k -> ProxyFactory.newPrototype(prototypeClass, scope));
    }
}
