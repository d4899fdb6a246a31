// Stand-in for the ti.compression module's bootstrap (Appcelerator's module, not served): its native
// half is V8's and is not rebuilt.
package ti.compression;

import org.appcelerator.kroll.KrollExternalModule;

/**
 * Empty body, unlike the real bootstrap, which calls native code to register the module.
 */
public class CompressionBootstrap implements KrollExternalModule {
    @Override
    public void bootstrap() {
    }
}
