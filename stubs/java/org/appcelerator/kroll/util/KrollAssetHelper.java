// Stand-in for the Titanium SDK: where the app's encrypted assets are read.
package org.appcelerator.kroll.util;

public class KrollAssetHelper {
    public interface AssetCrypt {
        String readAsset(String path);
    }

    private static AssetCrypt assetCrypt;

    public static void setAssetCrypt(AssetCrypt crypt) {
        assetCrypt = crypt;
    }
}
