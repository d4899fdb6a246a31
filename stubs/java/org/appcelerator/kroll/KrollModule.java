// Stand-in for the Titanium SDK: a native module, and the infos of the app's custom modules.
package org.appcelerator.kroll;

import java.util.LinkedHashMap;
import java.util.Map;

public class KrollModule extends KrollProxy {
    public static final Map<String, KrollModuleInfo> customModuleInfos = new LinkedHashMap<>();

    public static void addCustomModuleInfo(KrollModuleInfo info) {
        customModuleInfos.put(info.id, info);
    }
}
