// Stand-in for the uni-MP SDK's init callback (IDCUniMPPreInitCallback): told whether initialize worked.
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean isSuccess);
}
