// Stand-in for the uni-app runtime's logger (io.dcloud.common.adapter.util.Logger): writes to the Android log.
package io.dcloud.common.adapter.util;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
