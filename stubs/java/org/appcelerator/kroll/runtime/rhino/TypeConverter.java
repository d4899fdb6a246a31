// Stand-in for the Titanium SDK's Rhino glue: script values to Java ones.
package org.appcelerator.kroll.runtime.rhino;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class TypeConverter {
    public static String jsObjectToJavaString(Object value, Scriptable scope) {
        return value == null || value instanceof Undefined ? null : Context.toString(value);
    }
}
