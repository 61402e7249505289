// Stand-in for the uni-MP SDK's handle of an opened applet (IUniMP).
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    String getAppid();

    String getCurrentPageUrl();

    boolean isRuning();

    boolean showUniMP();

    boolean hideUniMP();

    boolean closeUniMP();

    boolean sendUniMPEvent(String event, Object data);
}
