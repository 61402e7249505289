// Stand-in for the uni-MP SDK's capsule menu button callback (IDCUniMPOnCapsuleMenuButtontCallBack).
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPOnCapsuleMenuButtontCallBack {
    void menuButtonClicked(String appid);
}
