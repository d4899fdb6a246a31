/*
 * Exposes Baidu push to Titanium JavaScript as a Kroll module. bindPushService reads the API key
 * from app metadata and starts Baidu push work. It then copies optional settings from the argument
 * map into public static fields, which stay shared for the whole process. getDeviceToken returns
 * whatever the static deviceToken field holds. clearLocalNotifications cancels every notification
 * posted by the app, and getActivity supplies the Context that these methods need.
 */
package com.zaltedor.baidu.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.baidu.android.pushservice.PushManager;

import java.util.HashMap;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.module
public class ZaltedorBdModule extends KrollModule {

    public static final String pushType = "BAIDUPUSH";
    private static final String LCAT = "ZaltedorBdModule";
    public static final String ACTION_REGISTER_SUCCESS = "action_push_module_register_success";
    public static final String ACTION_NOTIFACTION = "action_push_module_notification";
    private static final String API_KEY = "api_key";

    /**
     * These are static, so values stored by bindPushService outlive this module instance and other
     * classes can read them; each stays null until it is supplied.
     */
    public static String url = null;
    public static String platform = null;
    public static String applicationId = null;
    public static String deviceToken = null;
    public static String token = null;
    public static String encryptvalue = null;
    public static String accessId = null;

    public ZaltedorBdModule() {
        super();
    }

    public static void onAppCreate(TiApplication app) {
        Log.d(LCAT, "inside onAppCreate");
        // put module init code that needs to run when the application is created
    }

    // Methods
    @Kroll.method
    public String getDeviceToken() {
        Log.d(LCAT, "inside getDeviceToken");
        return deviceToken;
    }

    //绑定调用方法
    @Kroll.method
    public void bindPushService(HashMap args) {
        Log.d(LCAT, "inside bindPushService");
        // Looks up the api_key metadata entry through Utils.getMetaValue, using the current
        // activity as the context.
        String apiKey = Utils.getMetaValue(getActivity(), API_KEY);
        // 0: log in with the API key
        PushManager.startWork(getActivity(),
                0, apiKey);

        // Each field is overwritten only when its key is present, so omitted keys keep values from
        // earlier calls; a non-String value fails the cast with ClassCastException.
        if (args.containsKey("url")) {
            url = (String) args.get("url");
        }

        if (args.containsKey("platform")) {
            platform = (String) args.get("platform");
        }

        if (args.containsKey("applicationId")) {
            applicationId = (String) args.get("applicationId");
        }

        if (args.containsKey("token")) {
            token = (String) args.get("token");
        }

        if (args.containsKey("encryptvalue")) {
            encryptvalue = (String) args.get("encryptvalue");
        }

        if (args.containsKey("accessId")) {
            accessId = (String) args.get("accessId");
        }
    }

    @Kroll.method
    public void clearLocalNotifications() {
        // The activity from getActivity supplies the system NotificationManager, whose cancelAll
        // removes all of this app's notifications.
        NotificationManager nm = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

    }

    @Override
    public Activity getActivity() {
        // Prefers the module's own activity and falls back to the activity proxy when that is
        // null, so the methods above still get a Context.
        Activity mActivity = super.getActivity();
        if (mActivity == null)
            mActivity = getActivityProxy().getActivity();
        return mActivity;
    }
}
