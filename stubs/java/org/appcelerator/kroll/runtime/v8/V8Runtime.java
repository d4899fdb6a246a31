// Stand-in for the Titanium SDK: the V8 runtime. It keeps the external modules' bootstraps it is
// given; their native half is V8's, so they are not called here.
package org.appcelerator.kroll.runtime.v8;

import java.util.LinkedHashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollRuntime;

public final class V8Runtime extends KrollRuntime {
    public final Map<String, Class<? extends KrollExternalModule>> externalModules = new LinkedHashMap<>();

    public void addExternalModule(String libName, Class<? extends KrollExternalModule> moduleClass) {
        externalModules.put(libName, moduleClass);
    }
}
