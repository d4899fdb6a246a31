// Stand-in for the Titanium SDK: makes a file from the parts of its path.
package org.appcelerator.titanium.io;

public class TiFileFactory {
    public static TiBaseFile createTitaniumFile(String[] parts, boolean stream) {
        return new TiBaseFile(String.join("/", parts));
    }
}
