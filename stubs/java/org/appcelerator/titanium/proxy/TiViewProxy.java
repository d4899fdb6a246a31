// Stand-in for the Titanium SDK: the script object of a view.
package org.appcelerator.titanium.proxy;

import android.app.Activity;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.view.TiUIView;

public abstract class TiViewProxy extends KrollProxy {
    public abstract TiUIView createView(Activity activity);
}
