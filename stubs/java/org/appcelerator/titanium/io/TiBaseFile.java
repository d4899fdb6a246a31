// Stand-in for the Titanium SDK: a file the app names, app:// from the app's Resources assets,
// anything else from disk.
package org.appcelerator.titanium.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.appcelerator.titanium.TiApplication;

public class TiBaseFile {
    private static final String APP_SCHEME = "app://";

    private final String path;

    public TiBaseFile(String path) {
        this.path = path;
    }

    public InputStream getInputStream() throws IOException {
        if (path.startsWith(APP_SCHEME)) {
            return TiApplication.getInstance().getAssets().open("Resources/" + path.substring(APP_SCHEME.length()));
        }
        return new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
    }
}
