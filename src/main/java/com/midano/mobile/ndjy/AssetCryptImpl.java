package com.midano.mobile.ndjy;

import org.appcelerator.kroll.util.KrollAssetHelper;

public final class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
    // The app ships no encrypted assets: every asset is read as it is.
    public String readAsset(String path) {
        return null;
    }
}
