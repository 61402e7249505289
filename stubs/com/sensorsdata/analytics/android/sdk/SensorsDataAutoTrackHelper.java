// Stand-in for Sensors analytics' click tracking (SensorsDataAutoTrackHelper): plain, records nothing.
package com.sensorsdata.analytics.android.sdk;

import android.view.View;

public class SensorsDataAutoTrackHelper {
    public static void trackViewOnClick(View view) {
    }
}
