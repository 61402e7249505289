/*
 * Handles vivo push callbacks. A notification click turns the message's params into a map for the
 * Flutter push wrapper. A new registration id goes to both the base receiver and a
 * PluginVivoMessageReceiver.
 */
package com.example.fpf_flutter.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.jpush.android.service.PluginVivoMessageReceiver;

import com.easemob.im_flutter_sdk.EMClientWrapper;
import com.easemob.im_flutter_sdk.EMPushManagerWrapper;
import com.hyphenate.push.platform.vivo.EMVivoMsgReceiver;
import com.vivo.push.model.UPSNotificationMessage;

import java.util.HashMap;
import java.util.Map;

public class VivoPushReceiver extends EMVivoMsgReceiver {

    PluginVivoMessageReceiver pluginVivoMessageReceiver = new PluginVivoMessageReceiver();


    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        Map<String, String> params = msg.getParams();
        // Copying into a HashMap<String, Object> matches the type the wrapper and its cache
        // accept. Unlike onReceiveRegId, this callback does not call the base class.
        HashMap<String, Object> param = new HashMap<>(params);

        if (EMPushManagerWrapper.dartIsReady) {
            if (EMClientWrapper.emPushManagerWrapper != null) {
                EMClientWrapper.emPushManagerWrapper.openNotification(param);
            }
        } else {
            EMPushManagerWrapper.openNotificationCache.add(param);

            // While Dart is not ready, the app's launch activity is also started.
            // FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an activity.
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }


    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        super.onReceiveRegId(context, regId);

        pluginVivoMessageReceiver.onReceiveRegId(context,regId);
    }

}
