// Stand-in for the Titanium SDK: a script's callback handed to native code.
package org.appcelerator.kroll;

import java.util.HashMap;

public interface KrollFunction {
    Object call(KrollObject krollObject, HashMap args);
}
