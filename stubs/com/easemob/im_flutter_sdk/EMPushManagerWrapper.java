// Stand-in for the easemob IM flutter plugin's push manager: hands notification clicks to Dart over its own channel; Dart's "dartIsReady" call hands on the clicks cached until then.
package com.easemob.im_flutter_sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

public class EMPushManagerWrapper {
    /** Set once Dart can take clicks; until then the receivers keep them here. */
    public static boolean dartIsReady;
    public static final List<Map<String, Object>> openNotificationCache = new ArrayList<>();

    private final MethodChannel channel;

    public EMPushManagerWrapper(MethodChannel channel) {
        this.channel = channel;
        channel.setMethodCallHandler((call, result) -> {
            if (!call.method.equals("dartIsReady")) {
                result.notImplemented();
                return;
            }
            dartIsReady = true;
            for (Map<String, Object> map : openNotificationCache) {
                openNotification(map);
            }
            openNotificationCache.clear();
            result.success(true);
        });
    }

    public void openNotification(Map<String, Object> map) {
        channel.invokeMethod("openNotification", map);
    }
}
