// Stand-in for the Titanium SDK's Rhino glue: the prototype of proxy objects.
package org.appcelerator.kroll;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.mozilla.javascript.Scriptable;

public class KrollProxyPrototype extends Proxy {
    private static KrollProxyPrototype proxyPrototype = new KrollProxyPrototype();

    public static KrollProxyPrototype getProxyPrototype() {
        return proxyPrototype;
    }

    protected KrollProxySupport createProxy(String creationUrl, Object[] args) {
        return KrollProxy.createProxy(KrollProxy.class, getRhinoObject(), args, creationUrl);
    }

    protected Scriptable getRhinoObject() {
        return this;
    }

    public Object jsConstructor(Scriptable scope, Object[] args) {
        proxy = (KrollProxy) createProxy(null, args);
        return this;
    }

    @Override
    public String getClassName() {
        return "KrollProxy";
    }
}
