package net.evdevik.tiws;

import org.appcelerator.kroll.KrollExternalModule;

public class TiwsBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
		nativeBootstrap();
	}
	
	/**
	 * The corresponding JNI function's name is based on this method's name 
	 * therefore we need to name this method {@code nativeBootstrap }or risk not being 
	 * found or worse invoke the wrong method.
	 */
	private native void nativeBootstrap();
}
