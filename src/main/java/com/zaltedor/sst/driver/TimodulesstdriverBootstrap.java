/*
 * Forwards the module bootstrap callback directly to a native method and runs nothing else.
 */
package com.zaltedor.sst.driver;

import org.appcelerator.kroll.KrollExternalModule;

public class TimodulesstdriverBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() {
		nativeBootstrap();
	}

	private native void nativeBootstrap();
}
