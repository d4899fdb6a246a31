// Stand-in for the Titanium SDK: the application a Titanium app extends. It keeps the app info, the
// stylesheet and the activity in front.
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.Application;

public abstract class TiApplication extends Application {
    private static TiApplication instance;

    protected ITiAppInfo appInfo;
    protected TiStylesheet stylesheet;
    private Activity currentActivity;

    public static TiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    protected void postAppInfo() {
    }

    protected void postOnCreate() {
    }

    public ITiAppInfo getAppInfo() {
        return appInfo;
    }

    public String getDeployType() {
        return appInfo.getDeployType();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void verifyCustomModules(TiRootActivity rootActivity) {
    }
}
