/*
 * Handles Xiaomi push callbacks by calling the base EMMiMsgReceiver first and then a
 * PluginXiaomiPlatformsReceiver field. A notification click is the exception. When the message
 * content is JSON with a non-empty "f" field, the "f", "t", "m" and "g" values go to the Flutter
 * push wrapper instead of the plugin receiver. They are delivered at once if Dart is ready, or
 * queued in a shared cache otherwise.
 */
package com.example.fpf_flutter.push;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.service.PluginXiaomiPlatformsReceiver;

import com.easemob.im_flutter_sdk.EMClientWrapper;
import com.easemob.im_flutter_sdk.EMPushManagerWrapper;
import com.hyphenate.push.platform.mi.EMMiMsgReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MIPushReceiver extends EMMiMsgReceiver {

    /**
     * Created with the receiver; the other callbacks pass through to it after the base class runs.
     */
    final PluginXiaomiPlatformsReceiver receiver = new PluginXiaomiPlatformsReceiver();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        receiver.onReceivePassThroughMessage(context, message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        receiver.onReceiveRegisterResult(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);

        // Absent "t", "m" or "g" keys end up as empty strings, because optString returns "" for a
        // missing key.
        Map<String, Object> param = new HashMap<>();
        try {
            // Content that is not valid JSON is logged and, like content without "f", goes to the
            // plugin receiver alone.
            JSONObject jsonObject = new JSONObject(message.getContent());
            if (!TextUtils.isEmpty(jsonObject.optString("f"))) {
                param.put("f", jsonObject.optString("f"));
                param.put("t", jsonObject.optString("t"));
                param.put("m", jsonObject.optString("m"));
                param.put("g", jsonObject.optString("g"));
            }else {
                receiver.onNotificationMessageClicked(context, message);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            receiver.onNotificationMessageClicked(context, message);
            return;
        }

        // If Dart is ready but the wrapper field is still null, the parameters are dropped rather
        // than cached.
        if (EMPushManagerWrapper.dartIsReady) {
            if (EMClientWrapper.emPushManagerWrapper != null) {
                EMClientWrapper.emPushManagerWrapper.openNotification(param);
            }
        } else {
            // The cache is a static collection on EMPushManagerWrapper, so entries outlive this
            // receiver instance.
            EMPushManagerWrapper.openNotificationCache.add(param);
        }


    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        receiver.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);

        receiver.onCommandResult(context, message);

    }


}
