/*
 * Titanium module exposing nothing to scripts; its static onAppCreate takes the app but ignores it
 * and only writes a debug log line.
 */
package com.zaltedor.weixin;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.module
public class ZaltedorWeixinModule extends KrollModule {
    private static final String TAG = "ZaltedorWeixinModule";

    public static void onAppCreate(TiApplication app) {
        Log.d(TAG, "inside onAppCreate");
    }
}
