// Stand-in for the Titanium SDK: a view's native half.
package org.appcelerator.titanium.view;

import android.view.View;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;

public class TiUIView {
    protected final TiViewProxy proxy;
    private final TiCompositeLayout.LayoutParams layoutParams = new TiCompositeLayout.LayoutParams();
    private View nativeView;

    public TiUIView(TiViewProxy proxy) {
        this.proxy = proxy;
    }

    public TiCompositeLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public View getNativeView() {
        return nativeView;
    }

    protected void setNativeView(View view) {
        view.setLayoutParams(layoutParams);
        nativeView = view;
    }

    /**
     * Empty here, whereas Titanium's TiUIView applies common view properties such as
     * backgroundColor from it.
     */
    public void processProperties(KrollDict d) {
    }
}
