/*
 * Starts the app's main activity under Robolectric and checks what startup produces: the
 * application class, the module bootstraps and module infos it registers, the modules that log
 * their creation, the current activity and the licence alert shown at start.
 */
package com.midano.mobile.ndjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

// Also the app's start command (README): it prints what the app did and shows.
@RunWith(RobolectricTestRunner.class)
public class NdjyApplicationTest {

    @Test
    public void appStartsFromItsManifest() {
        NdjyActivity activity = Robolectric.buildActivity(NdjyActivity.class).setup().get();
        TiApplication app = TiApplication.getInstance();
        V8Runtime runtime = (V8Runtime) KrollRuntime.getInstance();
        List<String> created = new ArrayList<>();
        // Collects the tags of the entries that report onAppCreate in log order, so the assertion
        // below fixes both which modules log it and in what order.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("inside onAppCreate".equals(item.msg)) {
                created.add(item.tag);
            }
        }
        // Once setup returns, the licence check's alert is the most recent dialog.
        AlertDialog licence = (AlertDialog) ShadowDialog.getLatestDialog();
        String answer = ((TextView) licence.findViewById(android.R.id.message)).getText().toString();

        System.out.println("application: " + app.getClass().getName() + " (" + app.getDeployType() + ")");
        System.out.println("bootstraps: " + runtime.externalModules.keySet());
        System.out.println("module infos: " + KrollModule.customModuleInfos.keySet());
        System.out.println("onAppCreate: " + created);
        System.out.println("activity: " + app.getCurrentActivity().getClass().getName());
        System.out.println("licence check: " + answer);

        assertTrue(app instanceof NdjyApplication);
        // Eight bootstraps and eight module infos are expected, while only five module tags appear
        // in the onAppCreate list.
        assertEquals(8, runtime.externalModules.size());
        assertEquals(8, KrollModule.customModuleInfos.size());
        assertEquals(List.of("ZaltedorOtaUpdateModule", "ZaltedorDialogModule", "ZaltedorWeixinModule",
                "ZaltedorBdModule", "TimodulesstdriverModule"), created);
        assertSame(activity, app.getCurrentActivity());
        assertTrue(licence.isShowing());
        // The alert text must name the driver module and begin with the unlicensed-modules
        // wording.
        assertTrue(answer.contains("com.zaltedor.sst.driver"));
        assertTrue(answer.startsWith("Modules not licensed"));
    }
}
