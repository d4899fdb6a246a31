/*
 * Drives the dialog module under Robolectric: the loading dialog's message, default text and close
 * button; the chooser's title, rows, images and clicks; and cancelDialog. Every listener passed in
 * is the same counting callback, so calls[0] tells how often any listener fired.
 */
package com.zaltedor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midano.mobile.ndjy.NdjyActivity;
import com.midano.mobile.ndjy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.appcelerator.kroll.KrollFunction;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZaltedorDialogModuleTest {
    private ZaltedorDialogModule module;
    /**
     * A one-slot array lets the lambda below increment a count it could not reassign as a local
     * variable.
     */
    private final int[] calls = new int[1];
    private final KrollFunction callback = (krollObject, args) -> calls[0]++;

    @Before
    public void startApp() {
        Robolectric.buildActivity(NdjyActivity.class).setup();
        module = new ZaltedorDialogModule();
    }

    /**
     * Pairs alternating arguments: map("text", "a") gives {text=a}; an odd argument count throws
     * on the missing value.
     */
    private static HashMap<String, Object> map(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Runs whatever is queued on the main looper, so anything a click or cancel queued there
     * finishes before the checks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadingDialogShowsMessageAndItsCloseButtonCancels() {
        module.showLoadingDialog(map("message", "读卡中...", "onCancelListener", callback));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        assertEquals("读卡中...", text(dialog, R.id.text_msg));
        // The back key and outside touches cannot cancel it; the close button below does, firing
        // the cancel listener once.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.btn_close).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, calls[0]);

        // Without a message, the default loading text appears.
        module.showLoadingDialog(map());
        assertEquals("加载中...", text(ShadowDialog.getLatestDialog(), R.id.text_msg));
    }

    @Test
    public void chooserDialogShowsItemsAndARowClickCallsItsListener() throws Exception {
        // A real 4x4 PNG is written so the first row's image can load. The second row points at a
        // path that does not exist and is left without a drawable.
        File picture = File.createTempFile("item", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        module.showChooserDialog(map("title", "请选择", "items", new Object[] {
                map("text", "社保卡", "image", picture.getPath(), "onClickListener", callback),
                map("text", "身份证", "image", "app://images/missing.png") }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请选择", text(dialog, R.id.title));
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.content_view);
        assertEquals(2, rows.getChildCount());
        assertEquals("社保卡", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("身份证", ((TextView) rows.getChildAt(1).findViewById(R.id.text)).getText().toString());
        assertNotNull(((ImageView) rows.getChildAt(0).findViewById(R.id.image)).getDrawable());
        assertNull(((ImageView) rows.getChildAt(1).findViewById(R.id.image)).getDrawable());

        // A row click dismisses the chooser and calls that row's listener.
        rows.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, calls[0]);
    }

    @Test
    public void chooserRowWithoutImageOrListenerAndTheCloseButton() {
        module.showChooserDialog(map("items", new Object[] { map("text", "退出") }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.content_view);
        // A row with neither image nor listener still dismisses on click, and an empty item list
        // still gives a chooser that its close button can dismiss.
        rows.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());

        module.showChooserDialog(map("items", new Object[0]));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelDialogCancelsTheLastShownOnce() {
        // Called before any dialog exists, cancelDialog must not fail.
        module.cancelDialog();
        module.showLoadingDialog(map("onCancelListener", callback));
        Dialog dialog = ShadowDialog.getLatestDialog();
        module.cancelDialog();
        // The repeated cancel leaves the listener count at one.
        module.cancelDialog();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, calls[0]);
    }
}
