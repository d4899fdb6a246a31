/*
 * Bootstrap entry point that the Kroll runtime calls for this push module; bootstrap only forwards
 * to the native nativeBootstrap method.
 */
package com.zaltedor.baidu.push;

import org.appcelerator.kroll.KrollExternalModule;

public class ZaltedorBdBootstrap implements KrollExternalModule {

    /* (non-Javadoc)
     * @see org.appcelerator.kroll.KrollExternalModule#bootstrap()
     */
    public void bootstrap() {
        nativeBootstrap();
    }

    private native void nativeBootstrap();
}
