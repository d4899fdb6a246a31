/*
 * Starts the app under Robolectric and exercises the push module. Binding with the manifest's
 * api_key yields a device token and stores the binding fields in static members. Binding without
 * that key leaves the token null. Clearing local notifications cancels the ones already posted.
 */
package com.zaltedor.baidu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.midano.mobile.ndjy.NdjyActivity;

import java.util.HashMap;

import org.appcelerator.titanium.TiApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZaltedorBdModuleTest {
    private ZaltedorBdModule module;
    private TiApplication app;

    @Before
    public void startApp() {
        Robolectric.buildActivity(NdjyActivity.class).setup();
        app = TiApplication.getInstance();
        // deviceToken is static and survives from one test to the next, so it is reset before each
        // test.
        ZaltedorBdModule.deviceToken = null;
        module = new ZaltedorBdModule();
    }

    /**
     * Sends six binding fields with distinct values so each one can be checked after binding.
     */
    private void bind() {
        HashMap<String, Object> args = new HashMap<>();
        args.put("url", "http://127.0.0.1/push");
        args.put("platform", "android");
        args.put("applicationId", "ndjy");
        args.put("token", "t0k");
        args.put("encryptvalue", "enc");
        args.put("accessId", "acc");
        module.bindPushService(args);
        // Idling the main looper runs whatever bind queued there, so the token is set or left
        // unset before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindWithTheManifestKeyGivesADeviceTokenAndKeepsTheFields() {
        bind();
        assertNotNull(module.getDeviceToken());
        assertEquals("http://127.0.0.1/push", ZaltedorBdModule.url);
        assertEquals("android", ZaltedorBdModule.platform);
        assertEquals("ndjy", ZaltedorBdModule.applicationId);
        assertEquals("t0k", ZaltedorBdModule.token);
        assertEquals("enc", ZaltedorBdModule.encryptvalue);
        assertEquals("acc", ZaltedorBdModule.accessId);
    }

    @Test
    public void bindAnsweredWithAnErrorLeavesTheTokenUnset() {
        // Removing api_key from the app's manifest meta-data makes the bind answer with an error.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("api_key");
        bind();
        assertNull(module.getDeviceToken());
    }

    @Test
    public void clearLocalNotificationsCancelsThePostedOnes() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications with distinct ids are posted straight through the NotificationManager;
        // after clearing, the shadow must count zero.
        nm.notify(1, new Notification.Builder(app, "push").setContentTitle("新消息").build());
        nm.notify(2, new Notification.Builder(app, "push").setContentTitle("新消息").build());
        module.clearLocalNotifications();
        assertEquals(0, shadowOf(nm).size());
    }
}
