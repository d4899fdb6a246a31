/*
 * Runs the OTA update module against a local HttpServer that serves a version JSON and the app's
 * package bytes as the APK. The tests cover foreground checks, a check cancelled from its waiting
 * dialog, an unreachable URL, background checks that download and then start the installer, a
 * cancelled download, silent install and direct update. Outcomes are read from the dialogs shown,
 * the activities started and the files saved in Downloads. await polls the main looper until the
 * expected dialog shows up.
 */
package com.zaltedor.ota.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenbetor.midano.util.ota.OTAHelper;
import com.midano.mobile.ndjy.NdjyActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZaltedorOtaUpdateModuleTest {
    private byte[] apk;
    /**
     * When set, the APK handler sends the first 1024 bytes and then waits on this latch, holding a
     * download open so the test can cancel it.
     */
    private volatile CountDownLatch downloadGate;
    private final AtomicInteger downloads = new AtomicInteger();
    /**
     * Volatile because the server thread reads it while a test changes it between checks.
     */
    private volatile String versionReply;
    private HttpServer server;
    private String base;
    private NdjyActivity activity;
    private ZaltedorOtaUpdateModule module;
    private File downloadDir;

    @Before
    public void startAppAndServer() throws Exception {
        apk = Files.readAllBytes(Paths.get("target/resources.ap_")); // the app's package, unsigned
        // Port 0 lets the system pick a free loopback port; base is built from the port chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version.json", exchange -> {
            byte[] body = versionReply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/ndjy.apk", exchange -> {
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk, 0, 1024);
            exchange.getResponseBody().flush();
            try {
                if (downloadGate != null) downloadGate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.getResponseBody().write(apk, 1024, apk.length - 1024);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(NdjyActivity.class).setup().get();
        // Dismissed so the licence alert left by startup is not showing while tests wait for their
        // own dialogs.
        ShadowDialog.getLatestDialog().dismiss(); // the licence check's alert
        downloadDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloadDir.mkdirs();
        module = new ZaltedorOtaUpdateModule();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void reply(int versionCode) {
        // reply(5) offers versionCode 5 named 1.5, with the local APK URL, under ota, ndjy,
        // android; the tests pass NDJY and expect this lowercase entry to match.
        versionReply = "{\"ota\":{\"ndjy\":{\"android\":{\"versionCode\":" + versionCode
                + ",\"versionName\":\"1." + versionCode + "\",\"url\":\"" + base + "/ndjy.apk\",\"versionDesc\":\"修复读卡\"}}}}";
    }

    private static String message(Dialog dialog) {
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    /**
     * Runs up to 500 rounds of idling and 10 ms sleeps, about five seconds, and returns the latest
     * dialog once it meets the condition; on timeout the error quotes that dialog's message.
     */
    private static Dialog await(Predicate<Dialog> condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && condition.test(dialog)) {
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no such dialog: " + message(ShadowDialog.getLatestDialog()));
    }

    private static Predicate<Dialog> showing(String text) {
        return dialog -> dialog.isShowing() && message(dialog).contains(text);
    }

    /**
     * Prefix ndjy and version 6 give ndjy_update_6.apk in Downloads.
     */
    private File saved(String scene, int versionCode) {
        return new File(downloadDir, scene + "_update_" + versionCode + ".apk");
    }

    /**
     * The next started activity must be an APK view intent for this file, and the file's bytes
     * must equal the served package.
     */
    private void assertInstallerStartedFor(File file) throws Exception {
        await(showing("请点击“安装”以升级应用."));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(Uri.fromFile(file), intent.getData());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void checkPromptsANewVersionAndSaysLatestOtherwise() throws Exception {
        reply(5);
        module.check(base + "/version.json", "ota", "NDJY", "android", 2, false);
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("检查新版本"));
        // Current code 2 is below the offered 5, so the prompt names 1.5 followed by the
        // description; equal codes count as up to date.
        await(showing("发现新版本1.5,请更新\n修复读卡"));

        module.check(base + "/version.json", "ota", "NDJY", "android", 5, false);
        await(showing("当前为最新版本"));

        // A reply with no entry for the app also reads as up to date, and no check fetches the
        // APK.
        versionReply = "{\"ota\":{}}";
        module.check(base + "/version.json", "ota", "NDJY", "android", 2, false);
        await(showing("当前为最新版本"));
        assertEquals(0, downloads.get());
    }

    @Test
    public void aCheckCancelledFromTheWaitingDialogDoesNotStopTheNextOne() throws Exception {
        reply(5);
        OTAHelper helper = new OTAHelper(activity);
        helper.check(base + "/version.json", "ota", "NDJY", "android", 5, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the cancel from the first waiting dialog's positive button take effect
        // before the second check, which must still finish and close its own waiting dialog.
        shadowOf(Looper.getMainLooper()).idle();
        helper.check(base + "/version.json", "ota", "NDJY", "android", 5, false);
        Dialog waiting = ShadowDialog.getLatestDialog();
        await(showing("当前为最新版本"));
        assertFalse(waiting.isShowing());
    }

    @Test
    public void checkOfAnUnreachableUrlShowsTheError() throws Exception {
        module.check("http://127.0.0.1:1/version.json", "ota", "NDJY", "android", 2, false);
        await(showing("检查更新出错"));
    }

    @Test
    public void checkInBackgroundDownloadsWithProgressThenPromptsTheInstall() throws Exception {
        reply(6);
        module.checkInBackground(base + "/version.json", "ota", "NDJY", "android", 2, false);
        Dialog prompt = await(showing("发现新版本1.6"));
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertInstallerStartedFor(saved("ndjy", 6));
        assertEquals(1, downloads.get());

        // The second check finds ndjy_update_6.apk already saved and starts the installer without
        // another request, so downloads stays at 1.
        module.checkInBackground(base + "/version.json", "ota", "NDJY", "android", 2, false);
        // This predicate ignores the dialog and waits for a queued activity start, though a latest
        // dialog must exist for it to be tried.
        await(dialog -> shadowOf(activity).peekNextStartedActivity() != null);
        assertInstallerStartedFor(saved("ndjy", 6));
        assertEquals(1, downloads.get());
    }

    @Test
    public void downloadCancelledFromTheProgressDialogStopsAndPromptsAgain() throws Exception {
        downloadGate = new CountDownLatch(1);
        reply(8);
        module.checkInBackground(base + "/version.json", "ota", "NDJY", "android", 2, false);
        ((AlertDialog) await(showing("发现新版本1.8"))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) await(showing("正在下载更新"))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download is cancelled while the server holds back everything after the first 1024
        // bytes.
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the server afterwards must not complete the file: the prompt returns, nothing
        // is saved and no installer starts.
        downloadGate.countDown();
        await(showing("发现新版本1.8"));
        assertFalse(saved("ndjy", 8).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkInSilenceDownloadsAndTriesTheSilentInstall() throws Exception {
        reply(7);
        module.checkInSilence(base + "/version.json", "ota", "NDJY", "android", 2);
        Dialog installing = await(showing("软件升级中"));
        // Waits for the installing dialog to close before reading the saved file.
        await(dialog -> !installing.isShowing());
        assertArrayEquals(apk, Files.readAllBytes(saved("ndjy", 7).toPath()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // an APK not signed as the app gets no root shell: left as saved, not world-writable
        assertFalse(Files.getPosixFilePermissions(saved("ndjy", 7).toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void updateDownloadsTheGivenUrlThenPromptsTheInstall() throws Exception {
        // update skips the version check, downloading the given URL straight to kiosk_update_9.apk
        // and then prompting the install.
        module.update(base + "/ndjy.apk", "kiosk", 9, true);
        assertInstallerStartedFor(saved("kiosk", 9));
    }
}
