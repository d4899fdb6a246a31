/*
 * Exposes over-the-air update calls to a Titanium app: each public method builds a fresh OTAHelper
 * around the activity chosen by getCurrentActivity and forwards its arguments unchanged, so no
 * helper or activity is kept between calls. onAppCreate only logs.
 */
package com.zaltedor.ota.update;

import android.app.Activity;

import com.fenbetor.midano.util.ota.OTAHelper;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

public class ZaltedorOtaUpdateModule extends KrollModule {
	// Standard Debugging variables
	private static final String TAG = "ZaltedorOtaUpdateModule";

	/**
	 * onAppCreate
	 *
	 * @param app Titanium Application
	 */
	public static void onAppCreate(TiApplication app) {
		Log.d(TAG, "inside onAppCreate");
	}

	public void check(String updateCheckURL, String jsonRoot, String projectName,
			String buildType, int versionCode, boolean force) {
		OTAHelper ota = new OTAHelper(getCurrentActivity());
		ota.check(updateCheckURL, jsonRoot, projectName, buildType, versionCode, force);
	}

	public void checkInBackground(String updateCheckURL, String jsonRoot, String projectName,
			String buildType, int versionCode, boolean force) {
		OTAHelper ota = new OTAHelper(getCurrentActivity());
		ota.checkInBackground(updateCheckURL, jsonRoot, projectName, buildType, versionCode, force);
	}

	public void checkInSilence(String updateCheckURL, String jsonRoot, String projectName,
			String buildType, int versionCode) {
		OTAHelper ota = new OTAHelper(getCurrentActivity());
		ota.checkInSilence(updateCheckURL, jsonRoot, projectName, buildType, versionCode);
	}

	/**
	 * Unlike the check methods, versionCode here is a boxed Integer and is handed to OTAHelper as
	 * is.
	 */
	public void update(String updateUrl, String projectName, Integer versionCode, boolean force) {
		OTAHelper ota = new OTAHelper(getCurrentActivity());
		ota.update(updateUrl, projectName, versionCode,force);
	}

	/**
	 * Prefers the activity the application reports as current and falls back to the module's own
	 * activity; if both are null, null reaches the OTAHelper constructor.
	 */
	private Activity getCurrentActivity() {
		// Get a current, alive, activity
		Activity currentActivity = TiApplication.getInstance().getCurrentActivity();
		// If current activity isn't valid, attempt to use stored one
		if (currentActivity == null) {
			currentActivity = this.getActivity();
		}
		return currentActivity;
	}
}
