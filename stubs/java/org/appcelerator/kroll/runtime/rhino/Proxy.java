// Stand-in for the Titanium SDK's Rhino glue (Titanium's Rhino runtime; this app runs on V8): a
// script object that wraps a native proxy.
package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxy;
import org.mozilla.javascript.IdScriptableObject;

public abstract class Proxy extends IdScriptableObject {
    protected KrollProxy proxy;

    public KrollProxy getProxy() {
        return proxy;
    }
}
