// Stand-in for the Flutter engine (host): a Dart executor with its channels, plugins, platform views and navigation, in process.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final NavigationChannel navigationChannel = new NavigationChannel(dartExecutor);
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        // Unlike Flutter, which by default registers the generated plugins here, this stub starts
        // with none.
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), this));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    public void destroy() {
        plugins.detachFromActivity();
        plugins.removeAll();
    }
}
