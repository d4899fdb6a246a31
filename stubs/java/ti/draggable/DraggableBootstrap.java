// Stand-in for the ti.draggable module's bootstrap (another maker's module, not served): its native
// half is V8's and is not rebuilt.
package ti.draggable;

import org.appcelerator.kroll.KrollExternalModule;

/**
 * Empty body, unlike the real bootstrap, which calls native code to register the module.
 */
public class DraggableBootstrap implements KrollExternalModule {
    @Override
    public void bootstrap() {
    }
}
