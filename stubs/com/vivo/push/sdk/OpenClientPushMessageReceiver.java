// Stand-in for the vivo push receiver base: keeps each click and reg id that reaches it for the push server it stands for.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public final List<UPSNotificationMessage> clicked = new ArrayList<>();
    public String regId;

    /** The push service calls the callbacks below directly. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        clicked.add(message);
    }

    public void onReceiveRegId(Context context, String regId) {
        this.regId = regId;
    }
}
