/*
 * Gives the Titanium runtime fixed application metadata through ITiAppInfo, with every getter
 * returning a constant. NdjyApplication creates one at startup and stores it in appInfo before
 * calling postAppInfo.
 */
package com.midano.mobile.ndjy;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class NdjyAppInfo implements ITiAppInfo
{
    private static final String LCAT = "AppInfo";

    /**
     * The application argument is not stored, and no getter depends on it.
     */
    public NdjyAppInfo(TiApplication app) {
    }
    
    public String getDeployType() {
        return "test";
    }
    public String getId() {
        return "com.midano.mobile.ndjy";
    }
    public String getName() {
        return "ndjy";
    }
    public String getVersion() {
        return "1.2";
    }
    public String getPublisher() {
        return "examplesoft";
    }
    public String getUrl() {
        return "http://";
    }
    public String getCopyright() {
        return "2014 by examplesoft";
    }
    public String getDescription() {
        return "undefined";
    }
    public String getIcon() {
        return "appicon.png";
    }
    public boolean isAnalyticsEnabled() {
        return false;
    }
    public String getGUID() {
        return "YOUR_APP_GUID";
    }
    public boolean isFullscreen() {
        return false;
    }
    /**
     * Returns an empty string rather than null when asked for the build type.
     */
    public String getBuildType() {
        return "";
    }
    
}
