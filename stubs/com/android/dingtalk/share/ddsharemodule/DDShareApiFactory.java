// Stand-in for the DingTalk share SDK (sign-in service): makes the API for an app id; no DingTalk app is reachable here.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

public class DDShareApiFactory {

    public static IDDShareApi createDDShareApi(Context context, final String appId, boolean checkSignature) {
        return new IDDShareApi() {
            @Override
            public boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE) || handler == null) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.w("DDShareApi", "no DingTalk app to send request type " + req.getType() + " for " + appId);
                return false;
            }
        };
    }
}
