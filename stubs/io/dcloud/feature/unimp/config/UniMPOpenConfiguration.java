// Stand-in for the uni-MP SDK's open configuration (UniMPOpenConfiguration): the page to open and extra data for the applet.
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    public String path;
    public JSONObject extraData;
}
