// Stand-in for the Titanium SDK's Rhino glue: makes script objects of native proxies.
package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxyPrototype;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class ProxyFactory {
    static Proxy newPrototype(Class<? extends Proxy> prototypeClass, Scriptable scope) {
        try {
            Proxy prototype = prototypeClass.getDeclaredConstructor().newInstance();
            prototype.setParentScope(scope);
            return prototype;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object createRhinoProxy(Context cx, Scriptable scope, String name, Object[] args) {
        Proxy proxy = newPrototype(KrollBindings.getExternalBinding(name), scope);
        return ((KrollProxyPrototype) proxy).jsConstructor(scope, args);
    }
}
