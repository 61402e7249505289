// Stand-in for the uni-MP SDK's release configuration (UniMPReleaseConfiguration): the wgt file to unpack.
package io.dcloud.feature.unimp.config;

public class UniMPReleaseConfiguration {
    public String wgtPath;
}
