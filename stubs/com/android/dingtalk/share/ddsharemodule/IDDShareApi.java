// Stand-in for the DingTalk share SDK (sign-in service): the API an app uses to talk to the DingTalk app.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;

public interface IDDShareApi {
    /** Reads DingTalk's answer from the intent and hands it to the handler; false if the intent holds none. */
    boolean handleIntent(Intent intent, IDDAPIEventHandler handler);

    /** Sends a request to the DingTalk app; false if it could not be sent. */
    boolean sendReq(BaseReq req);
}
