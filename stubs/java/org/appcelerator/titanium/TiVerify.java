// Stand-in for the Titanium SDK's module-licence check. Its licence service can't be had: this
// stand-in always refuses, so no module is ever reported licensed.
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.AlertDialog;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;

public class TiVerify {
    private static final String TAG = "TiVerify";

    private final Activity activity;

    public TiVerify(Activity activity, TiApplication app) {
        this.activity = activity;
    }

    public void verify() {
        if (KrollModule.customModuleInfos.isEmpty()) {
            return;
        }
        String message = "Modules not licensed for this application: " + KrollModule.customModuleInfos.keySet();
        Log.e(TAG, message);
        new AlertDialog.Builder(activity).setTitle("Module licence violation").setMessage(message)
                .setPositiveButton("OK", null).show();
    }
}
