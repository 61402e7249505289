// Stand-in for the JPush plugin's Huawei push service: keeps what reaches it for the JPush server it stands for.
package cn.jpush.android.service;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only stores the token, messages, sent ids, send errors and deletions; the real JPush service
 * forwards them to JPush.
 */
public class PluginHuaweiPlatformsService extends HmsMessageService {
    public String token;
    public final List<RemoteMessage> received = new ArrayList<>();
    public final List<String> sent = new ArrayList<>();
    public final Map<String, Exception> sendErrors = new LinkedHashMap<>();
    public int deleted;

    @Override
    public void onNewToken(String token) {
        this.token = token;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        received.add(message);
    }

    @Override
    public void onMessageSent(String msgId) {
        sent.add(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        sendErrors.put(msgId, exception);
    }

    @Override
    public void onDeletedMessages() {
        deleted++;
    }
}
