/*
 * Logs every bind result from the push service and, on error code 0, stores the channel id in
 * ZaltedorBdModule's static deviceToken.
 */
package com.zaltedor.baidu.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

import org.appcelerator.kroll.common.Log;

public class PushReceiver extends PushMessageReceiver {
    private static final String LCAT = "PushReceiver";

    // 绑定结果：成功时channelId即为设备令牌
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId) {
        Log.d(LCAT, "onBind errorCode=" + errorCode + " channelId=" + channelId);
        // Nonzero codes leave any earlier token unchanged.
        if (errorCode == 0) {
            ZaltedorBdModule.deviceToken = channelId;
        }
    }
}
