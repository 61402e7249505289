// Stand-in for the DingTalk share SDK (sign-in service): makes the API for an app id; it plays the DingTalk app for a login, answering with a new auth code.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

import java.util.UUID;

public class DDShareApiFactory {

    /**
     * checkSignature is ignored in this stub, and no DingTalk app is involved: sendReq makes the
     * login answer itself and starts the app's own DDShareActivity, whereas the DingTalk SDK hands
     * the request to the installed DingTalk app.
     */
    public static IDDShareApi createDDShareApi(Context context, final String appId, boolean checkSignature) {
        return new IDDShareApi() {
            @Override
            public boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE) || handler == null) {
                    return false;
                }
                final int type = extras.getInt(BaseResp.KEY_TYPE);
                BaseResp resp = type == SendAuth.TYPE ? new SendAuth.Resp() : new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (TextUtils.isEmpty(appId) || !(req instanceof SendAuth.Req)) {
                    Log.w("DDShareApi", "cannot take request type " + req.getType() + " for " + appId);
                    return false;
                }
                // DingTalk answers a login by starting the app's callback activity with the answer.
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.mErrCode = BaseResp.ErrCode.ERR_OK;
                resp.state = ((SendAuth.Req) req).state;
                resp.code = UUID.randomUUID().toString().replace("-", "");
                Bundle extras = new Bundle();
                resp.toBundle(extras);
                try {
                    for (ActivityInfo activity : context.getPackageManager().getPackageInfo(
                            context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                        if (activity.name.endsWith(".ddshare.DDShareActivity")) {
                            context.startActivity(new Intent().setClassName(context, activity.name)
                                    .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("DDShareApi", e);
                }
                return false;
            }
        };
    }
}
