/*
 * Receives Huawei HMS push callbacks and forwards each one to a PluginHuaweiPlatformsService held
 * in a field, after the base class has handled it. A new token is also sent to the EMClient
 * server, but only when it is non-null and non-empty; otherwise just an error is logged and the
 * plugin service never sees the token.
 */
package com.example.fpf_flutter.push;

import cn.jpush.android.service.PluginHuaweiPlatformsService;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;

public class HWPushService extends HmsMessageService {

    /**
     * Created along with this service object; the callbacks below hand their arguments on to it.
     */
    final PluginHuaweiPlatformsService service = new PluginHuaweiPlatformsService();

    @Override
    public void onNewToken(String token) {
        if (token != null && !token.equals("")) {
            EMLog.d("HWHMSPush", "service register huawei hms push token success token:" + token);
            EMClient.getInstance().sendHMSPushTokenToServer(token);
            service.onNewToken(token);
        } else {
            EMLog.e("HWHMSPush", "service register huawei hms push token fail!");
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        service.onMessageReceived(remoteMessage);
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        service.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);

        service.onSendError(msgId, e);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        service.onDeletedMessages();
    }



}
