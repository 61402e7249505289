package yz.yz_loading;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps the navigation bar hidden while a dialog shows over a full-screen activity.
 */
public class YZStatusNavigationBarUtil {

    /**
     * Call before show(): a window that takes focus while it is being shown brings the navigation
     * bar back, so it takes no focus until hideNavigationBar has run.
     */
    public static void focusNotAle(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Call after show(): hides the navigation bar (immersive, sticky), then lets the window take
     * focus again.
     */
    public static void hideNavigationBar(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
