// Stand-in for the uni-MP SDK's applet event callback (IOnUniMPEventCallBack): an event sent by an applet, with a JS callback to answer it.
package io.dcloud.feature.sdk.Interface;

import io.dcloud.feature.unimp.DCUniMPJSCallback;

public interface IOnUniMPEventCallBack {
    void onUniMPEventReceive(String appId, String event, Object data, DCUniMPJSCallback callback);
}
