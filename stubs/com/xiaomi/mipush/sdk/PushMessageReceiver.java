// Stand-in for the Xiaomi push receiver base: keeps each message that reaches it for the push server it stands for.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public final List<MiPushMessage> passThrough = new ArrayList<>();
    public final List<MiPushMessage> clicked = new ArrayList<>();
    public final List<MiPushMessage> arrived = new ArrayList<>();
    public final List<MiPushCommandMessage> registerResults = new ArrayList<>();
    public final List<MiPushCommandMessage> commandResults = new ArrayList<>();

    /** The push service calls the callbacks below directly. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        passThrough.add(message);
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        clicked.add(message);
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        arrived.add(message);
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        registerResults.add(message);
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
        commandResults.add(message);
    }
}
