// Stand-in for the Titanium SDK: its layout, stacking children in the given arrangement.
package org.appcelerator.titanium.view;

import android.content.Context;
import android.widget.LinearLayout;

public class TiCompositeLayout extends LinearLayout {
    public enum LayoutArrangement { DEFAULT, VERTICAL, HORIZONTAL }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public boolean autoFillsWidth;
        public boolean autoFillsHeight;

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }
    }

    public final LayoutArrangement arrangement;

    public TiCompositeLayout(Context context, LayoutArrangement arrangement) {
        super(context);
        this.arrangement = arrangement;
        // DEFAULT falls back to vertical stacking here; Titanium's default arrangement positions
        // children absolutely instead.
        setOrientation(arrangement == LayoutArrangement.HORIZONTAL ? HORIZONTAL : VERTICAL);
    }
}
