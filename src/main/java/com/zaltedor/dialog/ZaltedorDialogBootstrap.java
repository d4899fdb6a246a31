/*
 * Bootstrap entry point that the Kroll runtime calls for the dialog module; bootstrap only
 * forwards to the native nativeBootstrap method.
 */
package com.zaltedor.dialog;

import org.appcelerator.kroll.KrollExternalModule;

public class ZaltedorDialogBootstrap implements KrollExternalModule {

    /* (non-Javadoc)
     * @see org.appcelerator.kroll.KrollExternalModule#bootstrap()
     */
    public void bootstrap() {
        nativeBootstrap();
    }

    private native void nativeBootstrap();
}
