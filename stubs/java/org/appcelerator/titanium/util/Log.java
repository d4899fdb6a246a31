// Stand-in for the Titanium SDK: the log at its older place.
package org.appcelerator.titanium.util;

public class Log extends org.appcelerator.kroll.common.Log {
}
