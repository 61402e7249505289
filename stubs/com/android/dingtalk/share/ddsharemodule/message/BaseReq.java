// Stand-in for the DingTalk share SDK (sign-in service): a request sent to the DingTalk app.
package com.android.dingtalk.share.ddsharemodule.message;

public abstract class BaseReq {
    public abstract int getType();
}
