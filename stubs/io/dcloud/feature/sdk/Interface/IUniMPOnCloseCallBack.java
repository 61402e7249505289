// Stand-in for the uni-MP SDK's close callback (IUniMPOnCloseCallBack): an applet has ended.
package io.dcloud.feature.sdk.Interface;

public interface IUniMPOnCloseCallBack {
    void onClose(String appid);
}
