/*
 * Receives the DingTalk SDK's callback intent, turns the login or share response into a JSON
 * string, sends it to Flutter through the login plugin's static event sink, and then closes
 * itself. onCreate builds the share API with the plugin's APP_ID and passes the launching intent
 * to the SDK, which then calls onReq or onResp on this activity. onResp separates login answers
 * from share answers, builds the JSON with toJsonString, and posts it with callBackToFlutter
 * before finishing.
 */
package com.valderex.yzapp.ddshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.example.yingzi_flutter_ddlogin.YingziFlutterDdloginPlugin;
import com.example.yingzi_flutter_ddlogin.bean.DDCallBackFlutterBean;
import com.example.yingzi_flutter_ddlogin.util.HandlerUtil;
import com.example.yingzi_flutter_ddlogin.util.MapUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import org.json.JSONObject;

public class DDShareActivity extends Activity implements IDDAPIEventHandler {
    private IDDShareApi mIDDShareApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ddshare", "onCreate==========>");
        try {
            // With no APP_ID set, the intent is not handled, so neither onResp nor finish runs.
            if (TextUtils.isEmpty(YingziFlutterDdloginPlugin.APP_ID))
                return;

            mIDDShareApi = DDShareApiFactory.createDDShareApi(this, YingziFlutterDdloginPlugin.APP_ID, false);
            mIDDShareApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ddshare", "e===========>" + e.toString());
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("ddshare", "onReq=============>");
    }

    @Override
    public void onResp(BaseResp resp) {
        int errorCode = resp.mErrCode;
        Log.d("ddshare", "errorCode==========>" + errorCode);
        Log.d("ddshare", "errMsg==========>");

        // A response of type 100 that is a SendAuth.Resp counts as a login. Its code is kept only
        // on ERR_OK; a cancel gives an empty code and an empty message, and any other error gives
        // an empty code with mErrStr.
        if (resp.getType() == 100 && resp instanceof SendAuth.Resp) {
            String authCode = "";
            String loginErrorMsg = "";
            SendAuth.Resp response = (SendAuth.Resp)resp;
            switch (errorCode) {
                case BaseResp.ErrCode.ERR_OK:
                    authCode = response.code;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    authCode = "";
                    break;
                default:
                    loginErrorMsg = resp.mErrStr;
                    break;
            }
            callBackToFlutter(DDCallBackFlutterBean.TYPE_LOGIN, toJsonString(errorCode, loginErrorMsg, response.state, authCode));
        } else {
            // A share answer is no SendAuth.Resp and carries no state or code.
            SendAuth.Resp response = resp instanceof SendAuth.Resp ? (SendAuth.Resp) resp : new SendAuth.Resp();
            String errorMsg = "";
            // Only errors other than success and cancel carry a message. For example, a failed
            // share yields errMsg set to mErrStr, with no state or code.
            switch (errorCode) {
                case BaseResp.ErrCode.ERR_OK:
                    errorMsg = "";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    errorMsg = "";
                    break;
                default:
                    errorMsg = resp.mErrStr;
                    break;
            }
            callBackToFlutter(DDCallBackFlutterBean.TYPE_SHARE, toJsonString(errorCode, errorMsg, response.state, response.code));
        }

        // Runs after both branches, so the activity closes once the event has been posted, whether
        // or not a listener is present.
        finish();
    }

    /**
     * putOpt skips null values, so a null state or code leaves that key out of the JSON. If
     * building the JSON throws, an empty string is sent instead.
     */
    private String toJsonString(int errCode, String errMsg, String state, String code) {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("errCode", errCode);
            json.putOpt("errMsg", errMsg);
            json.putOpt("state", state);
            json.putOpt("authCode", code);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private void callBackToFlutter(final int type, final String message) {
        HandlerUtil.postMainThread(new Runnable() {
            @Override
            public void run() {
                // The sink is checked inside the posted task, so the listener state at run time
                // decides whether the event is sent; with no listener the result is dropped.
                if (YingziFlutterDdloginPlugin.sEvents != null) {
                    DDCallBackFlutterBean flutterBean = new DDCallBackFlutterBean();
                    flutterBean.type = type;
                    flutterBean.message = message;
                    YingziFlutterDdloginPlugin.sEvents.success(MapUtil.deepToMap(flutterBean));
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A repeat launch is only reported to the analytics helper; the new intent is not passed
        // to handleIntent.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }


}
