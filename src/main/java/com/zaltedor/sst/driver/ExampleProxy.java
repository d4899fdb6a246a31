/*
 * Backs a Titanium view whose native view is a composite layout, along with message accessors that
 * only log. createView builds an inner ExampleView and sets it to fill its parent's width and
 * height. At construction, that view reads the proxy's layout property to choose a horizontal,
 * vertical or default arrangement. Creation options go to the base class first, and a message
 * option is only logged.
 */
package com.zaltedor.sst.driver;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiUIView;

public class ExampleProxy extends TiViewProxy {
	private static final String TAG = "ExampleProxy";

	// Constructor
	public ExampleProxy() {
		super();
	}

	@Override
	public TiUIView createView(Activity activity) {
		TiUIView view = new ExampleView(this);
		// Both auto-fill flags are set before the view is returned, so it is sized to its parent
		// rather than to its content.
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}

	@Override
	public void handleCreationDict(KrollDict options) {
		super.handleCreationDict(options);

		if (options.containsKey("message")) {
			Log.d(TAG, "example created with message: " + options.get("message"));
		}
	}

	private class ExampleView extends TiUIView {

		public ExampleView(TiViewProxy proxy) {
			super(proxy);

			// determine layout type
			TiCompositeLayout.LayoutArrangement arrangement = TiCompositeLayout
					.LayoutArrangement.DEFAULT;
			if (proxy.hasProperty("layout")) {
				String layoutProperty = TiConvert.toString(proxy.getProperty("layout"));
				// The match is exact and case-sensitive, so "Horizontal", "composite" or any other
				// string leaves DEFAULT in place.
				if (layoutProperty.equals("horizontal")) {
					arrangement = TiCompositeLayout.LayoutArrangement.HORIZONTAL;
				} else if (layoutProperty.equals("vertical")) {
					arrangement = TiCompositeLayout.LayoutArrangement.VERTICAL;
				}
			}

			// set view
			setNativeView(new TiCompositeLayout(proxy.getActivity(), arrangement));
		}

		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);
		}
	}

	/*
	 * Accessors
	 */

	public void printMessage(String optional_message) {
		Log.d(TAG, "printing message: " + optional_message);
	}

	/**
	 * This is a fixed string, so nothing passed to setMessage ever changes what this returns.
	 */
	public String getMessage() {
		return "Hello World from my module";
	}

	public void setMessage(String msg) {
		Log.d(TAG, "Tried setting module message to: " + msg);
		// We don't allow the user to set the message
	}
}
