// Stand-in for the Titanium SDK (not served by any registry): a module's native bootstrap.
package org.appcelerator.kroll;

public interface KrollExternalModule {
    void bootstrap();
}
