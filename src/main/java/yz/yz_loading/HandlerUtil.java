package yz.yz_loading;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs delayed work on the main looper. The same Handler posts and removes, so a posted Runnable
 * can be taken back before it runs.
 */
public class HandlerUtil {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void postDelay(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }

    public static void removiewHandler(Runnable runnable) {
        sHandler.removeCallbacks(runnable);
    }
}
