// Stand-in for the Titanium SDK: UI helpers.
package org.appcelerator.titanium.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class TiUIHelper {
    public static Bitmap createBitmap(InputStream stream) {
        return BitmapFactory.decodeStream(stream);
    }
}
