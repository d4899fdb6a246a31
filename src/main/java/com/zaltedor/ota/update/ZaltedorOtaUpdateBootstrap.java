/*
 * Forwards the module bootstrap callback straight to a native method and does nothing else.
 */
package com.zaltedor.ota.update;

import org.appcelerator.kroll.KrollExternalModule;

public class ZaltedorOtaUpdateBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() {
		this.nativeBootstrap();
	}

	private native void nativeBootstrap();
}
