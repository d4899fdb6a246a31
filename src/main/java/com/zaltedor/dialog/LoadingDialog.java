/*
 * Shows a dialog with no title and a transparent background, built from the app's dialog_loading
 * layout, with a message and a close button that cancels it. The message is copied into the text
 * view only in onCreate, so setMessage must be called before the dialog is first shown.
 */
package com.zaltedor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import org.appcelerator.titanium.util.TiRHelper;

public class LoadingDialog extends Dialog {

    private static final String TAG = LoadingDialog.class.getName();

    private ImageButton btnClose;
    private TextView textViewMsg;

    private CharSequence message = "加载中...";

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Only stores the value, so a call after the dialog was created leaves the shown text
     * unchanged.
     */
    public void setMessage(CharSequence c) {
        this.message = c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Context mContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        try {
            View view = inflater.inflate(TiRHelper.getApplicationResource("layout.dialog_loading"), null);
            textViewMsg = (TextView) view.findViewById(TiRHelper.getApplicationResource("id.text_msg"));
            btnClose = (ImageButton) view.findViewById(TiRHelper.getApplicationResource("id.btn_close"));

            // Must run before setContentView, because Android rejects window features requested
            // after content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            setContentView(view);

            textViewMsg.setText(this.message);
            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LoadingDialog.this.cancel();
                }
            });

        } catch (Exception e) {
            // A failed resource lookup or inflation is only logged, and super.onCreate still runs
            // below.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        super.onCreate(savedInstanceState);
    }
}
