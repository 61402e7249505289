// Stand-in for Flutter's navigation channel: routes go to the Dart side on channel "flutter/navigation".
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class NavigationChannel {
    private final MethodChannel channel;

    public NavigationChannel(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "flutter/navigation");
    }

    public void pushRoute(String route) {
        channel.invokeMethod("pushRoute", route);
    }
}
