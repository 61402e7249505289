package yz.yz_loading;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs delayed work on the main looper. The same Handler posts and removes, so a posted Runnable
 * can be taken back before it runs.
 */
public class HandlerUtil {

    private static Handler sHandler;

    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    public static void removiewHandler(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
    }
}
