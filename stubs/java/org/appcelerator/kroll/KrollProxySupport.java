// Stand-in for the Titanium SDK: what a runtime's proxy object wraps.
package org.appcelerator.kroll;

public interface KrollProxySupport {
}
