// Stand-in for the Titanium SDK: resolves "type.name" (layout.x, id.x) against the app's R.
package org.appcelerator.titanium.util;

import android.content.Context;

import org.appcelerator.titanium.TiApplication;

public class TiRHelper {
    public static class ResourceNotFoundException extends Exception {
        public ResourceNotFoundException(String path) {
            super("Resource not found: " + path);
        }
    }

    public static int getApplicationResource(String path) throws ResourceNotFoundException {
        Context app = TiApplication.getInstance();
        int dot = path.indexOf('.');
        int id = dot < 0 ? 0 : app.getResources().getIdentifier(path.substring(dot + 1), path.substring(0, dot),
                app.getPackageName());
        if (id == 0) {
            throw new ResourceNotFoundException(path);
        }
        return id;
    }
}
