// Stand-in for the uni-app runtime's analytics reporter (io.dcloud.AnalyticsReporter): logs the event instead of sending it.
package io.dcloud;

import android.content.Context;

import io.dcloud.common.adapter.util.Logger;

class AnalyticsReporter {
    static void report(Context context, String appid, String event, String extra) {
        Logger.d("AnalyticsReporter", event + " appid=" + appid + " extra=" + extra);
    }
}
