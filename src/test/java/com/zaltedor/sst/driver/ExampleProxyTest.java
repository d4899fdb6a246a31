/*
 * Checks, under Robolectric, that an ExampleProxy built from a creation dict yields a
 * TiCompositeLayout whose arrangement follows the dict's layout option, and that the module's
 * example method returns a fixed greeting. The helper exampleView builds the proxy, applies the
 * options, creates its view on a live activity, checks the view's fill flags and context, and
 * returns the native layout.
 */
package com.zaltedor.sst.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.midano.mobile.ndjy.NdjyActivity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiCompositeLayout.LayoutArrangement;
import org.appcelerator.titanium.view.TiUIView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleProxyTest {

    /**
     * The layout key is set only when a value is given. A null layout therefore tests a dict with
     * no layout at all, which the test expects to map to DEFAULT.
     */
    private static TiCompositeLayout exampleView(Activity activity, String layout) {
        ExampleProxy proxy = new ExampleProxy();
        KrollDict options = new KrollDict();
        options.put("message", "hi");
        if (layout != null) {
            options.put("layout", layout);
        }
        proxy.handleCreationDict(options);
        TiUIView view = proxy.createView(activity);
        // Both fill flags must be set on the view's layout params, and this is checked for every
        // layout value.
        assertTrue(view.getLayoutParams().autoFillsWidth && view.getLayoutParams().autoFillsHeight);
        TiCompositeLayout nativeView = (TiCompositeLayout) view.getNativeView();
        // The native layout must use the activity passed in as its Context.
        assertSame(activity, nativeView.getContext());
        return nativeView;
    }

    @Test
    public void exampleViewTakesItsLayoutArrangement() {
        // setup runs the activity through create, start and resume, and this one activity serves
        // all three views.
        Activity activity = Robolectric.buildActivity(NdjyActivity.class).setup().get();
        assertEquals(LayoutArrangement.HORIZONTAL, exampleView(activity, "horizontal").arrangement);
        assertEquals(LayoutArrangement.VERTICAL, exampleView(activity, "vertical").arrangement);
        assertEquals(LayoutArrangement.DEFAULT, exampleView(activity, null).arrangement);
        assertEquals("hello world", new TimodulesstdriverModule().example());
    }
}
