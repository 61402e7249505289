// Stand-in for the DingTalk share SDK (sign-in service): an answer from the DingTalk app, carried in intent extras.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_TYPE = "_dd_type";
    public static final String KEY_ERR_CODE = "_dd_errcode";
    public static final String KEY_ERR_STR = "_dd_errstr";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int mErrCode;
    public String mErrStr;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, mErrCode);
        bundle.putString(KEY_ERR_STR, mErrStr);
    }

    public void fromBundle(Bundle bundle) {
        mErrCode = bundle.getInt(KEY_ERR_CODE);
        mErrStr = bundle.getString(KEY_ERR_STR);
    }
}
