// Stand-in for Flutter's activity launch settings.
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
    public enum BackgroundMode {
        opaque,
        transparent
    }
}
