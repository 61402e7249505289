// Stand-in for Flutter's injector: gives the loader that knows where the app's Dart bundle lies.
package io.flutter;

public final class FlutterInjector {
    private static final FlutterInjector instance = new FlutterInjector();
    private final FlutterLoader flutterLoader = new FlutterLoader();

    public static FlutterInjector instance() {
        return instance;
    }

    public FlutterLoader flutterLoader() {
        return flutterLoader;
    }

    public static class FlutterLoader {
        public String findAppBundlePath() {
            return "flutter_assets";
        }
    }
}
