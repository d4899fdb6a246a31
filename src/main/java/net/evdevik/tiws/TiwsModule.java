/*
 * Kroll module class whose only code is a constructor deferring to KrollModule, plus two logging
 * constants.
 */
package net.evdevik.tiws;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.TiConfig;

public class TiwsModule extends KrollModule
{
	
	// Standard Debugging variables
	private static final String LCAT = "TiwsModule";
	private static final boolean DBG = TiConfig.LOGD;

	
	public TiwsModule()
	{
		super();
	}

}
