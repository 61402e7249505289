// Stand-in for the uni-app runtime's splash controller (io.dcloud.feature.internal.splash.SplashController): records which app's splash was started.
package io.dcloud.feature.internal.splash;

public class SplashController {
    public static String current;

    public static void start(String name) {
        current = name;
    }
}
