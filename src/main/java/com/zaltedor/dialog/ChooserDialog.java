/*
 * Builds a titled dialog listing selectable rows, each with an image and text, from layouts that
 * TiRHelper resolves by name. onCreate reads the title and items once to build the view, so
 * callers set both before the dialog is first shown. Tapping a row dismisses the dialog and then
 * runs that row's listener; the close button cancels the dialog instead.
 */
package com.zaltedor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.appcelerator.titanium.util.TiRHelper;

public class ChooserDialog extends Dialog {
    /**
     * Rows appear in array order; when this is null, no rows are added.
     */
    private Item[] items;
    private CharSequence title;

    public static interface OnClickListener {
        void onClick(View v);
    }

    /**
     * Holds the image source, text and click handler for one row; onCreate uses only one of the
     * three image sources.
     */
    public static class Item {
        private int imageResId;
        private Bitmap imageBitmap;
        private Drawable imageDrawable;
        private CharSequence text;
        private OnClickListener onClickListener;

        public void setImageResource(int imageResource) {
            this.imageResId = imageResource;
        }

        public void setImageBitmap(Bitmap imageBitmap) {
            this.imageBitmap = imageBitmap;
        }

        public void setImageDrawable(Drawable imageDrawable) {
            this.imageDrawable = imageDrawable;
        }

        public void setText(CharSequence text) {
            this.text = text;
        }

        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

    }

    public ChooserDialog(Context context) {
        super(context);
    }

    public void setItems(Item items[]) {
        this.items = items;
    }

    /**
     * Overrides Dialog.setTitle to store the text only; onCreate puts it in the layout's own title
     * view, because the window title is hidden.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        try {
            // Resource ids are resolved by name at runtime; if any one is missing, the exception
            // is caught below and the dialog gets no content view.
            View view = inflater.inflate(TiRHelper.getApplicationResource("layout.dialog_chooser"), null);
            TextView tvTitle = (TextView) view.findViewById(TiRHelper.getApplicationResource("id.title"));
            // With a null title, the layout's default text stays in place.
            if (this.title != null)
                tvTitle.setText(this.title);

            ImageButton btnClose = (ImageButton) view.findViewById(TiRHelper.getApplicationResource("id.btn_close"));
            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChooserDialog.this.cancel();
                }
            });

            LinearLayout contentView = (LinearLayout) view.findViewById(TiRHelper.getApplicationResource("id.content_view"));

            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    final Item item = items[i];
                    // Inflating with the parent gives the row correct layout params, and
                    // attachToRoot is false because addView below attaches it.
                    View itemView = inflater.inflate(TiRHelper.getApplicationResource("layout.dialog_chooser_item"), contentView, false);
                    ImageView imageView = (ImageView) itemView.findViewById(TiRHelper.getApplicationResource("id.image"));
                    TextView tvText = (TextView) itemView.findViewById(TiRHelper.getApplicationResource("id.text"));

                    // The image source is picked in this order: resource id, then drawable, then
                    // bitmap. For example, an item with both an id and a bitmap shows the
                    // resource; with none set, the layout's default image stays.
                    if (item.imageResId != 0)
                        imageView.setImageResource(item.imageResId);
                    else if (item.imageDrawable != null)
                        imageView.setImageDrawable(item.imageDrawable);
                    else if (item.imageBitmap != null)
                        imageView.setImageBitmap(item.imageBitmap);
                    tvText.setText(item.text);

                    itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the callback runs, and dismiss rather
                            // than cancel is used, so choosing a row does not fire a cancel
                            // listener.
                            ChooserDialog.this.dismiss();
                            if (item.onClickListener != null)
                                item.onClickListener.onClick(v);
                        }
                    });

                    contentView.addView(itemView);
                }
            }

            super.onCreate(savedInstanceState);
            // requestWindowFeature must come before setContentView, because Android rejects window
            // feature requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(view);

        } catch (TiRHelper.ResourceNotFoundException e) {
            e.printStackTrace();
        }
    }

}
