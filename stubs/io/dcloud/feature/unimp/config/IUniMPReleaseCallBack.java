// Stand-in for the uni-MP SDK's wgt release callback (IUniMPReleaseCallBack): code 1 is success.
package io.dcloud.feature.unimp.config;

public interface IUniMPReleaseCallBack {
    void onCallBack(int code, Object pArgs);
}
