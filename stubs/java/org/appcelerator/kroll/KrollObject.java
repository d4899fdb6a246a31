// Stand-in for the Titanium SDK: a proxy's object in the script runtime.
package org.appcelerator.kroll;

public class KrollObject {
}
