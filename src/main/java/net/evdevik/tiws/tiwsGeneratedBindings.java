/*
 * Registers each proxy class name with its Rhino prototype class so that the Kroll runtime can
 * bind them.
 */
package net.evdevik.tiws;

import org.appcelerator.kroll.runtime.rhino.KrollBindings;

public class tiwsGeneratedBindings{

	public static void init(){

		KrollBindings.addExternalBinding("net.evdevik.tiws.WSProxy",net.evdevik.tiws.WSProxyPrototype.class);
		KrollBindings.addExternalBinding("net.evdevik.tiws.TiwsModule",net.evdevik.tiws.TiwsModulePrototype.class);

	}
}
