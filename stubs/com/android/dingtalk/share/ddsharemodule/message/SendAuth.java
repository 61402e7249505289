// Stand-in for the DingTalk share SDK (sign-in service): the login request and DingTalk's login answer.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class SendAuth {
    public static final int TYPE = 100;

    public static class Req extends BaseReq {
        public static final String SNS_LOGIN = "sns_login";
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public static final String KEY_CODE = "_dd_auth_code";
        public static final String KEY_STATE = "_dd_auth_state";
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_CODE, code);
            bundle.putString(KEY_STATE, state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString(KEY_CODE);
            state = bundle.getString(KEY_STATE);
        }
    }
}
