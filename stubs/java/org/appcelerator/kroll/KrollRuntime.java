// Stand-in for the Titanium SDK: the JavaScript runtime the app starts. It keeps the runtime it is
// given; no JavaScript engine runs here.
package org.appcelerator.kroll;

import android.content.Context;

public abstract class KrollRuntime {
    private static KrollRuntime instance;

    public static void init(Context context, KrollRuntime runtime) {
        instance = runtime;
    }

    public static KrollRuntime getInstance() {
        return instance;
    }
}
