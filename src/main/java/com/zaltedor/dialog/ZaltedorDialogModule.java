/*
 * Exposes two dialogs to JavaScript, a loading dialog and a chooser, plus a call that closes
 * whichever one is open. Each show method builds its dialog on the current activity and copies
 * options from the argument map onto it. It wires any JavaScript callbacks as listeners that are
 * called with an empty event map. It then dismisses the previously tracked dialog before storing
 * and showing the new one, so mDialog tracks at most one dialog, which cancelDialog cancels and
 * forgets.
 */
package com.zaltedor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.io.IOException;
import java.util.HashMap;

import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.io.TiBaseFile;
import org.appcelerator.titanium.io.TiFileFactory;
import org.appcelerator.titanium.util.TiUIHelper;

@Kroll.module
public class ZaltedorDialogModule extends KrollModule {
    private static final String TAG = "ZaltedorDialogModule";

    /**
     * Last dialog shown by either show method, or null after cancelDialog.
     */
    private Dialog mDialog;

    public static void onAppCreate(TiApplication app) {
        Log.d(TAG, "inside onAppCreate");
    }

    /**
     * Prefers the application's current activity and falls back to the module's own activity when
     * none is reported.
     */
    private Activity getCurrentActivity() {
        Activity mActivity = TiApplication.getInstance().getCurrentActivity();
        if (mActivity == null)
            mActivity = getActivity();
        return mActivity;
    }

    @Kroll.method
    public void showLoadingDialog(HashMap args) {
        LoadingDialog mDialog = new LoadingDialog(getCurrentActivity());
        // The back key and outside taps do not cancel it, so a cancel comes only from its close
        // button or from cancelDialog, and both fire the onCancelListener below.
        mDialog.setCancelable(false);

        if (args.containsKey("message")) {
            mDialog.setMessage((String) args.get("message"));
        }

        if (args.containsKey("onCancelListener")) {
            final KrollFunction onCancelListener = (KrollFunction) args.get("onCancelListener");
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    HashMap event = new HashMap();
                    onCancelListener.call(getKrollObject(), event);
                }
            });
        }

        // The local mDialog shadows the field, so this.mDialog here is the previously shown
        // dialog, which is dismissed so only one stays open.
        if (this.mDialog != null)
            this.mDialog.dismiss();
        this.mDialog = mDialog;
        mDialog.show();
    }

    @Kroll.method
    public void showChooserDialog(HashMap args) {
        ChooserDialog mDialog = new ChooserDialog(getCurrentActivity());

        if (args.containsKey("title")) {
            mDialog.setTitle((String) args.get("title"));
        }

        if (args.containsKey("items")) {
            // Expects items as an array of maps, where every key of an item is optional and only
            // the keys present are set.
            Object[] _items = (Object[]) args.get("items");
            Log.i(TAG, "items:" + _items.length);
            ChooserDialog.Item[] items = new ChooserDialog.Item[_items.length];
            for (int i = 0; i < _items.length; i++) {
                final HashMap _item = (HashMap) _items[i];
                ChooserDialog.Item item = new ChooserDialog.Item();

                if (_item.containsKey("text"))
                    item.setText((String) _item.get("text"));

                if (_item.containsKey("image")) {
                    String image = (String) _item.get("image");

                    Log.i(TAG, "image:" + image);

                    // Receives null when the image fails to load.
                    item.setImageBitmap(loadImageFromApplication(image));
                }
                if (_item.containsKey("onClickListener")) {
                    final KrollFunction onClickListener = (KrollFunction) _item.get("onClickListener");
                    item.setOnClickListener(new ChooserDialog.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            HashMap event = new HashMap();
                            onClickListener.call(getKrollObject(), event);
                        }
                    });
                }

                items[i] = item;
            }
            mDialog.setItems(items);
        }

        if (this.mDialog != null)
            this.mDialog.dismiss();
        this.mDialog = mDialog;
        mDialog.show();
    }

    @Kroll.method
    public void cancelDialog() {
        if (this.mDialog != null) {
            // Unlike dismiss, cancel also fires a registered OnCancelListener, and the field is
            // cleared even if the dialog was no longer showing.
            if (this.mDialog.isShowing()) {
                this.mDialog.cancel();
            }
            this.mDialog = null;
        }

    }

    private Bitmap loadImageFromApplication(String image) {
        Bitmap bitmap = null;

        try {
            // Resolves the image as a URL relative to this module before opening it as a Titanium
            // file, and an IOException is logged and yields null.
            String path = resolveUrl(null, image);
            TiBaseFile file = TiFileFactory.createTitaniumFile(new String[]{path}, false);
            bitmap = TiUIHelper.createBitmap(file.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, " EXCEPTION - IO");
        }


        return bitmap;
    }

}
