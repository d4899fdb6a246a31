// Stand-in for the Titanium SDK: the app's root activity. Created, it becomes the app's current
// activity and has the app verify its custom modules, as Titanium's does.
package org.appcelerator.titanium;

import android.app.Activity;
import android.os.Bundle;

public class TiRootActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TiApplication app = (TiApplication) getApplication();
        app.setCurrentActivity(this);
        app.verifyCustomModules(this);
    }
}
