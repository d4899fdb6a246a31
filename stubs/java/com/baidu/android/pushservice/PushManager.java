// Stand-in for the Baidu push SDK (not served; the push service is Baidu's server). startWork answers
// the bind through the app's declared PushMessageReceiver, with ids derived from the app and the key,
// or with an error code and no ids for a missing key.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    public static final int ERROR_INVALID_API_KEY = 30602;

    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra("method", "method_bind");
        intent.putExtra("request_id", String.valueOf(System.currentTimeMillis()));
        if (apiKey == null || apiKey.isEmpty()) {
            intent.putExtra("error_msg", ERROR_INVALID_API_KEY);
        } else {
            intent.putExtra("error_msg", 0);
            intent.putExtra("appid", id(apiKey));
            intent.putExtra("user_id", id(context.getPackageName()));
            intent.putExtra("channel_id", id(context.getPackageName() + ":" + apiKey));
        }
        context.sendBroadcast(intent);
    }

    private static String id(String seed) {
        UUID uuid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
        return Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE);
    }
}
