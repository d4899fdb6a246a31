/*
 * Satisfies the Kroll external-module bootstrap hook by handing the call straight to native code.
 */
package com.zaltedor.weixin;

import org.appcelerator.kroll.KrollExternalModule;

public class ZaltedorWeixinBootstrap implements KrollExternalModule {
    @Override
    public void bootstrap() {
        nativeBootstrap();
    }

    private native void nativeBootstrap();
}
